/*
 * Retrofit definition of the order cancel call. Gson maps its JSON reply to OrderCleanupResponse.
 */
package com.lornetra.AppServiceStarter.api

import com.lornetra.AppServiceStarter.model.OrderCleanupResponse
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderCleanupApiService {
  @POST("order-creation-service/api/v1/order/{orderId}/cancel")
  fun cancelOrder(
    @Path("orderId") orderId: String
  ): Call<OrderCleanupResponse>
}

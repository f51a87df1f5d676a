/*
 * Retrofit definition of the POIA submit call. The leading slash makes Retrofit resolve the path
 * from the base URL's host root.
 */
package com.lornetra.AppServiceStarter.api

import com.lornetra.AppServiceStarter.model.POIARequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface POIACleanupApiService {
  @POST("/post-order-service/api/v1/orders/{orderId}/poia")
  fun submitPoia(
    @Path("orderId") orderId: String,
    @Body body: POIARequestBody
  ): Call<Any>
}

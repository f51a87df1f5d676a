/*
 * Retrofit endpoint that POSTs batched events and expects no response body.
 */
package com.lornetra.modules.event.model.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EventApi {
    @POST("v2/publish-events")
    fun publishEvents(@Body request: EventRequestType): Call<Void>
}

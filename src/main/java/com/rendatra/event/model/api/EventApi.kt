/*
 * Retrofit interface with one POST of an event batch, relative to the base url; no response body
 * is read.
 */
package com.rendatra.event.model.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EventApi {
    @POST("v2/publish-events")
    fun publishEvents(@Body request: EventRequestType): Call<Void>
}

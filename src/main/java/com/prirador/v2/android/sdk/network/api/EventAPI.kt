/*
 * Sends an analytics event as a GET to a per-call URL with query parameters.
 */
package com.prirador.v2.android.sdk.network.api

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface EventAPI {
    @GET
    suspend fun sendEvent(@Url url: String, @QueryMap params: Map<String, String>): retrofit2.Response<Unit>

}

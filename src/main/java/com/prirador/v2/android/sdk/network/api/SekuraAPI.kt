/*
 * Fetches a full URL chosen at call time and returns the raw body as a String.
 */
package com.prirador.v2.android.sdk.network.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface SekuraAPI {

    @GET
    @Headers("Content-Type: application/json")
    suspend fun fetchUrl(@Url sna_url: String): Response<String>
}

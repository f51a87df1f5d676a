/*
 * Retrofit declaration that logs an app event as a GET on prod/appevent, with each map entry sent
 * as a query parameter.
 */
package com.prirador.loginpage.repo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal interface EventService {
    @GET("prod/appevent")
    suspend fun logAppEvent(
        @QueryMap queryProperties: Map<String, String>
    ): Response<Void>
}

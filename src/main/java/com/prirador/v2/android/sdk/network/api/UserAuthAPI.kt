/*
 * Declares the auth endpoints called through ApiManager.userAuthAPI, each keyed by a state path
 * segment. The ApiManager interceptor adds shared session fields to GET query maps and POST
 * bodies, so callers pass only call-specific values.
 */
package com.prirador.v2.android.sdk.network.api

import com.google.gson.JsonObject
import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.network.model.TransactionStatusResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface UserAuthAPI {

    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path in the base URL.
     */
    @GET("/v2/state")
    suspend fun getState(@QueryMap params: Map<String, String>): Response<StateApiResponse>

    @GET("/v3/lp/user/transaction/silent-auth-status/{state}")
    suspend fun getTransactionStatus(
        @Path("state") state: String,
        @QueryMap params: Map<String, String>
    ): Response<TransactionStatusResponse>

    @POST("/v3/lp/user/transaction/intent/{state}")
    suspend fun postIntent(
        @Path("state") state: String,
        @Body params: JsonObject
    ): Response<IntentResponse>

    /**
     * Gson serializes the map as a flat JSON object, which the POST interceptor then parses and
     * extends.
     */
    @POST("/v3/lp/user/transaction/otp/{state}")
    suspend fun postOtp(@Path("state") state: String, @Body params: Map<String, String>): Response<TransactionStatusResponse>

    @GET("/v2/lp/merchant/config/{state}")
    suspend fun getMerchantConfig(@Path("state") state: String, @QueryMap params: Map<String, String>): Response<MerchantConfigResponse>

}

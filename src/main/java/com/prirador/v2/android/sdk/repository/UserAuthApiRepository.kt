/*
 * Runs the suspend network calls of a user authentication flow and returns each result as an
 * ApiResponse. Most methods forward to apiManager.userAuthAPI and convert the reply with
 * toApiResponse. makeSNACall instead goes through a cellular network helper built from the same
 * ApiManager's sekuraApi. verifyOTP merges the caller's headers with values held in PriradorSDK
 * before posting.
 */
package com.prirador.v2.android.sdk.repository

import android.app.Activity
import android.net.Uri
import com.google.gson.JsonObject
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.network.api.ApiManager
import com.prirador.v2.android.sdk.network.cellular.PriradorCellularNetwork
import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.network.model.TransactionStatusResponse
import com.prirador.v2.android.sdk.utils.ApiResponse
import com.prirador.v2.android.sdk.utils.toApiResponse
import org.json.JSONObject

class UserAuthApiRepository(context: Activity) : BaseRepository() {

    private val activity: Activity = context
    private val apiManager = ApiManager(context)

    /**
     * Built lazily, so the helper is created only on the first makeSNACall, from the activity and
     * the shared sekuraApi.
     */
    private val priradorCellularNetwork by lazy {
        PriradorCellularNetwork(
            activity,
            apiManager.sekuraApi
        )
    }

    suspend fun makeSNACall(stageUrl: String?): ApiResponse<String> {
        return try {
            // A null stageUrl is parsed as an empty string rather than passed on as null.
            priradorCellularNetwork.sendSnaRequest(Uri.parse(stageUrl ?: ""))
        } catch (ex: Exception) {
            // Any exception from the cellular request is returned as an Error with cause
            // "sdk_error" and the exception message, or a fixed text when the message is null.
            ApiResponse.Error(JSONObject().apply {
                put("cause", "sdk_error")
                put(
                    "brief",
                    ex.message ?: "Unknown Exception triggered."
                )
            })
        }
    }

    suspend fun getMerchantConfig(
        url: String, headers: Map<String, String>
    ): ApiResponse<MerchantConfigResponse> {
        return apiManager.userAuthAPI.getMerchantConfig(url, headers).toApiResponse()
    }

    suspend fun getSNATransactionStatus(
        url: String,
        params: Map<String, String>
    ): ApiResponse<TransactionStatusResponse> {
        return apiManager.userAuthAPI.getTransactionStatus(url, params)
            .toApiResponse()
    }

    suspend fun getState(
        headers: Map<String, String>
    ): ApiResponse<StateApiResponse> {
        return apiManager.userAuthAPI.getState(headers).toApiResponse()
    }

    suspend fun postIntent(
        url: String, body: JsonObject
    ): ApiResponse<IntentResponse> {
        return apiManager.userAuthAPI.postIntent(url, body).toApiResponse()
    }

    suspend fun verifyOTP(
        url: String, headers: Map<String, String>
    ): ApiResponse<TransactionStatusResponse> {
        // SDK values are written after the headers, so they replace any header with the same key;
        // a header "uid" is overwritten by a non-blank PriradorSDK.uid.
        val params = LinkedHashMap<String, String>()
        params.putAll(headers)
        // uid is skipped when null or blank, while token and transactionId are skipped only when
        // empty; transactionId is sent under the key "asId".
        if(!PriradorSDK.uid.isNullOrBlank()) {
            params["uid"] = PriradorSDK.uid!!
        }
        if(PriradorSDK.token.isNotEmpty()) {
            params["token"] = PriradorSDK.token
        }
        if(PriradorSDK.transactionId.isNotEmpty()) {
            params["asId"] = PriradorSDK.transactionId
        }
        return apiManager.userAuthAPI.postOtp(url, params).toApiResponse()
    }

}

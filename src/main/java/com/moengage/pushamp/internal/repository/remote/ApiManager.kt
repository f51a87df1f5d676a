/*
 * Sends the campaign request synchronously and returns the raw body, leaving parsing to the
 * caller. It must run off the main thread, because execute blocks.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.model.BaseRequest
import com.moengage.core.internal.model.SdkInstance
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val baseRequest: BaseRequest
) {

    private val client = OkHttpClient()

    /**
     * Asks the data center for the campaigns sent since [lastSyncTime]; returns the response body.
     */
    fun fetchCampaigns(lastSyncTime: Long, isFromBackground: Boolean): String {
        // on_app_open is the inverse of isFromBackground, so a background sync sends false.
        val body = JSONObject()
            .put("app_id", baseRequest.appId)
            .put("unique_id", baseRequest.uniqueId)
            .put("last_sync_time", lastSyncTime)
            .put("on_app_open", !isFromBackground)
        val request = Request.Builder()
            .url("${sdkInstance.initConfig.baseUrl}/v1/pushamp/campaigns")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response even when the status check throws. Any non-2xx code becomes an
        // IOException; for example, 500 gives "Campaign fetch failed: 500".
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Campaign fetch failed: ${response.code}")
            return response.body!!.string()
        }
    }
}

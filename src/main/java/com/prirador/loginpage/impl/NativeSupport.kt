/*
 * Gathers platform, app and SIM details into one JSON object, sends a request to a URL over the
 * cellular network and turns its outcome into JSON, and starts a WhatsApp OTP read. Each operation
 * gets its collaborators by calling the serviceProvider lambda at the time of the call instead of
 * keeping them in fields. The cellular request reports its progress through ResourceManager
 * events, one before the request and one or two after the response. Callers of the network request
 * get either the API's own JSON object or an object with error and error_description keys.
 */
package com.prirador.loginpage.impl

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.prirador.loginpage.main.ServiceProvider
import com.prirador.loginpage.model.OtpResult
import com.prirador.loginpage.util.ResourceManager
import com.prirador.loginpage.util.Utility
import com.prirador.loginpage.util.collectAppInfo
import com.prirador.tesseract.ApiData
import org.json.JSONException
import org.json.JSONObject

/**
 * This class encapsulates all the operation which require native support.
 * These operation  are otp read, sim details and silent network auth.
 */
class NativeSupport(
    private val context: Context,
    private val serviceProvider: () -> ServiceProvider
) {

    private var inProgress = false
    private val resourceManager = ResourceManager

    /**
     * Responsible to build device info, this includes sim information and app info.
     */
    fun buildDeviceInfo(): JSONObject {
        // The SDK level is stored as a string, so API 33 becomes "33".
        val result = JSONObject().apply {
            put("platform", "android")
            put("manufacturer", Build.MANUFACTURER)
            put("androidVersion", Build.VERSION.SDK_INT.toString())
            put("model", Build.MODEL)
        }
        serviceProvider()
        // collecting app information
        collectAppInfo(context).entries.forEach { (key, value) -> result.put(key, value) }
        // Only JSONException from put is caught here; on that failure the device info is returned
        // without secureDetail, and the error is logged only when debugging is enabled.
        try {
            val secureDetail = JSONObject()
            // SIM details are added only on API 22 (LOLLIPOP_MR1) and above; on older devices the
            // result has no secureDetail key at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                secureDetail.put("simDetail", serviceProvider().getSimDetailProvider().buildSimInfo())
                result.put("secureDetail", secureDetail)
            }
        } catch (e: JSONException) {
            if (Utility.debugEnabled)
                Log.e("PRIRADOR_CON", "", e)
        }
        return result
    }

    /**
     * Opens the url from the event value over the cellular network and returns the api result as json.
     */
    suspend fun startSilentNetworkAuth(event: JSONObject): JSONObject {
        // The non-null assertion throws if event_value is absent or is not a JSON object.
        val eventValue = event.optJSONObject("event_value")!!
        val uri = eventValue.optString("url")

        val parsedUri = Uri.parse(uri)

        val eventName = "native_lp_sna_url_initiated"
        val eventData = JSONObject().apply {
            put("url", uri.toString())
        }
        // The initiated event goes out before the request, so it is recorded even if the request
        // later fails.
        resourceManager.sendEvent(eventName, eventData)

        val cellularNetwork = serviceProvider().getCellularNetwork()
        // Suspends until the cellular request finishes; the outcome is matched below as either
        // ApiData.Error or ApiData.Success.
        val response = cellularNetwork.requestOverCellular(parsedUri)

        val result = when (response) {
            is ApiData.Error -> {
                resourceManager.sendEvent(
                    "native_lp_sna_url_response",
                    JSONObject().apply {
                        put("api_success", "false")
                        put("response", response.throwable.toString())
                    }
                )
                // Status code 58 maps to sna_sdk_no_data_connectivity, and any other code, such as
                // 500, maps to sdk_api_error.
                val statusCode = response.throwable.statusCode
                val errorCode =
                    if (58 == statusCode) "sna_sdk_no_data_connectivity"
                    else "sdk_api_error"
                // Used when the throwable has no message.
                val errorDescription = response.throwable.message
                    ?: "Data connectivity error"
                JSONObject().apply {
                    put("error", errorCode)
                    put("error_description", errorDescription)
                }
            }
            is ApiData.Success -> {
                // The success event is sent before parsing, so a body that is not a JSON object
                // produces two response events: first api_success true, then api_success false
                // from the catch block.
                try {
                    resourceManager.sendEvent(
                        "native_lp_sna_url_response",
                        JSONObject().apply {
                            put("api_success", "true")
                            put("response", response.data.toString())
                        }
                    )
                    // Throws for a body that is not a JSON object, for example "OK", which sends
                    // control to the catch block.
                    JSONObject(response.data)
                } catch (ex: Exception) {
                    resourceManager.sendEvent(
                        "native_lp_sna_url_response",
                        JSONObject().apply {
                            put("api_success", "false")
                            put("response", ex.toString())
                        }
                    )
                    // The raw response body is kept under response_data so the caller can still
                    // inspect it.
                    val errorCode = "sna_sdk_non_json_response"
                    val errorDescription = ex.message ?: "Non json response from api"
                    JSONObject().apply {
                        put("error", errorCode)
                        put("error_description", errorDescription)
                        put("response_data", response.data)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns at once; the OTP arrives later through the callback, which PriradorZeroTapReceiver
     * invokes when a broadcast comes in.
     */
    fun whatsappOtpAutoRead(onOtpReadResult: (OtpResult) -> Unit) {
        val whatsappOtr = serviceProvider().getWhatsappOtpReader()
        whatsappOtr.startOtpRead(context, onOtpReadResult)
    }


}

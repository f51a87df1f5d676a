/*
 * Shapes SDK responses for the host's callback and builds analytics event parameters.
 * invokeCallback flattens a PriradorResponse into a JSON wrapper plus token and message strings,
 * choosing which fields to fill by status code. buildEventParams gathers session, device, app and
 * request state from PriradorSDK into a flat string map and advances PriradorSDK.sdkMode on each
 * call. A single dateFormat instance is shared by all callers.
 */
package com.prirador.v2.android.sdk.utils

import com.google.gson.Gson
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.ResponseTypes
import com.prirador.v2.android.sdk.main.PriradorSDK

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

object Utility {

    private val dateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    internal val gson = Gson()

    fun invokeCallback(
        response: PriradorResponse?,
        callback: (
            data: JSONObject,
            token: String?,
            message : String?
        ) -> Unit
    ){
        val finalData = JSONObject()
        val innerData = JSONObject()
        // A null response is passed to the callback unwrapped, as statusCode -1 with no token or
        // message. Every other case wraps innerData as a string under finalData's response key.
        if (response == null) {
            innerData.put("statusCode", -1)
            innerData.put("responseType", "null")
            innerData.put("response", "{}")
            callback.invoke(innerData, null, null)
        } else {
            val responseType = response.responseType
            val statusCode = response.statusCode
            val serverResponse = response.response
            var token = ""
            var message = ""
            try {
                innerData.put("statusCode", statusCode)
                innerData.put("responseType", responseType)
                if (statusCode == 200) {
                    val data = serverResponse?.optJSONObject("data")
                    val requestId = serverResponse?.optString("requestId")
                    // A 200 response with a data object sends only statusCode and responseType,
                    // with token from data.token and message from data.userId.
                    if (serverResponse != null && data != null) {
                        // A 200 response with a data object carries the token and the user id
                        token = data.optString("token")
                        message = data.optString("userId")
                        callback.invoke(
                            finalData.apply {
                            put("response", innerData.toString())
                        }
                            , token, message)
                    } else {
                        // Without data, a non-blank requestId is returned as the token and message
                        // stays empty.
                        if (!requestId.isNullOrBlank()) {
                            token = serverResponse?.optString("requestId") ?: ""
                        }
                        // ONETAP responses leave out the response field. Others store the response
                        // as text, which is "null" when it is absent.
                        if(responseType != ResponseTypes.ONETAP) innerData.put("response", serverResponse.toString())
                        callback.invoke(finalData.apply {
                            put("response", innerData.toString())
                        }, token, message)
                    }
                } else {
                    // Non-200 responses keep the server JSON as an object inside innerData, or
                    // "{}" when it is missing.
                    if (serverResponse != null) innerData.put("response", serverResponse)
                    else innerData.put("response", "{}")
                    callback.invoke(
                        finalData.apply {
                        put("response", innerData.toString())
                        } , token, message
                    )
                }
            } catch (e: JSONException) {
                // On a JSON failure the callback still fires once, with whatever finalData held,
                // possibly empty.
                callback.invoke(finalData, token, message)
            }
        }
    }

    fun buildEventParams(eventName: String, eventParams: JSONObject): HashMap<String, String> {
        val params = hashMapOf<String, String>()
        try {
            params["event_name"] = eventName
            params["platform"] = "android-headless"
            params["sdk_version"] = "1.0.1"
            params["inid"] = PriradorSDK.sessionId
            params["tsid"] = PriradorSDK.tsId
            params["mid"] = PriradorSDK.clientId
            // The post-increment gives this event the current sdkMode value and the next call the
            // following one.
            params["event_id"] = (PriradorSDK.sdkMode++).toString()

            // eventParams is changed in place: the current request and every appInfo key are added
            // to the caller's object before it is serialised.
            PriradorSDK.currentRequest?.toJson()?.let { request ->
                eventParams.put("request", request.toString())
            }

            params["event_timestamp"] = dateFormat.format(System.currentTimeMillis())
            params["device_info"] = PriradorSDK.deviceInfo.toString()
            // mtid is sent only when a non-blank transaction id is set.
            if (PriradorSDK.transactionId.isNotBlank()) params["mtid"] = PriradorSDK.transactionId
            PriradorSDK.appInfo.apply {
                keys().forEach { key ->
                    if (key != null) eventParams.put(key, optString(key, ""))
                }
            }
            params["event_params"] = eventParams.toString()
        } catch (e: JSONException) {
            e.message
        }
        return params
    }

}

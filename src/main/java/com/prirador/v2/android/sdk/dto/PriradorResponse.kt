/*
 * Wraps a result kind, an optional JSON body and an optional status code. The companion builds the
 * two fixed shapes: a successful initiate result and a shared failure result. equals and hashCode
 * compare all three fields together.
 */
package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.main.PriradorSDK
import org.json.JSONException
import org.json.JSONObject

class PriradorResponse(val responseType: ResponseTypes, val response: JSONObject?, val statusCode: Int?) {
    companion object{
        @Throws(JSONException::class)
        fun buildInitiateResponse(requestId: String, channel: String, authType: String, deliveryChannelValue: String?, otpLengthValue: Int): PriradorResponse{
            val json = JSONObject()
            json.put("requestId", requestId)
            json.put("channel", channel)
            json.put("authType", authType)
            if(!deliveryChannelValue.isNullOrBlank()) json.put("deliveryChannel", deliveryChannelValue)
            // otpLength is sent only for OTP-style channels and when the caller gave a real
            // length: channel "OTP" with 6 includes it, while -1 or any other channel omits it.
            if(otpLengthValue != -1 && (channel == "OTP" || channel == "OTP_LINK")) json.put("otpLength", otpLengthValue)
            return PriradorResponse(ResponseTypes.INITIATE, json, 200)
        }

        /**
         * Built once, when the companion is first used, so tsId is the value PriradorSDK held at
         * that moment.
         */
        val failedResponse: PriradorResponse = PriradorResponse(ResponseTypes.FAILED, JSONObject().apply {
            // The error code string and the numeric status code both carry 5003.
            put("errorCode", "5003")
            put("errorMessage", "Failed to initialize the SDK")
            put("tsId", PriradorSDK.tsId)
        }, 5003)
    }

    override fun toString(): String {
        return "PriradorResponse(responseType=$responseType, response=$response, statusCode=$statusCode)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PriradorResponse) return false

        if (responseType != other.responseType) return false
        // The JSON bodies are compared with JSONObject.equals, which org.json leaves as reference
        // identity, so two separately built but identical bodies do not match.
        if (response != other.response) return false
        if (statusCode != other.statusCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = responseType.hashCode()
        result = 31 * result + (response?.hashCode() ?: 0)
        result = 31 * result + (statusCode?.hashCode() ?: 0)
        return result
    }
}

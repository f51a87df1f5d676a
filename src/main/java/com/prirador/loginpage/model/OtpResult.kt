/*
 * A null otp or error message is sent as an empty string, so the JSON always has all three keys.
 */
package com.prirador.loginpage.model

import org.json.JSONObject

/**
 * An OTP read result as sent back over the socket.
 */
data class OtpResult(val otp: String?, val errorMessage: String?, val success: Boolean) {
    fun toJSON(): JSONObject = JSONObject().apply {
        put("otp", otp ?: "")
        put("errorMessage", errorMessage ?: "")
        put("success", success)
    }
}

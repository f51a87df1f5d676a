/*
 * Converts a Retrofit response into an ApiResponse. A 200 with a JSON content type becomes Success
 * holding the parsed body, and anything else becomes Error. The Error json holds message,
 * statusCode and, when present, response. The error text comes from the body's description key, or
 * from its message key when description is empty.
 */
package com.prirador.v2.android.sdk.utils

import org.json.JSONObject

import retrofit2.Response

private val responseErrorKeys = arrayOf("description", "message")

internal fun <T> Response<T>.toApiResponse(): ApiResponse<T> =
    with(raw()) {
        // Retrofit gives no error body for a successful response, so a 200 that is not JSON, or
        // has no Content-Type, ends in the no-error-body branch with statusCode 200.
        if (code == 200) {
            // API Call successful
            headers["Content-Type"]?.let {
                if (it.contains("application/json")) {
                    return@toApiResponse ApiResponse.Success(data = this@toApiResponse.body())
                }
            }

        }
        // Not a 200 JSON response: build the error from the error body
        errorBody()?.run {
            // The body stream can be read only once, so its text is kept here for both the parse
            // and the fallback message.
            val str = string()
            try {
                val jsonObject = JSONObject(str)
                var errorMessage = jsonObject.optString(responseErrorKeys[0])
                if (errorMessage.isEmpty()) {
                    errorMessage = jsonObject.optString(responseErrorKeys[1])
                }
                if (errorMessage.isNotEmpty()) {
                    jsonObject.put("errorMessage", errorMessage)
                }
                // Example: {"description":"Bad OTP","code":"x"} with code 400 gives message "Bad
                // OTP" and response {"code":"x","errorMessage":"Bad OTP"}.
                for (key in responseErrorKeys) {
                    jsonObject.remove(key)
                }
                val error = ApiException(
                    errorMessage,
                    jsonObject,
                    code
                )
                return@toApiResponse ApiResponse.Error(
                    json = JSONObject().apply {
                        put("message", error.message)
                        put("statusCode", error.statusCode)
                        put("response", error.response)
                    }
                )
            } catch (e: Exception) {

                // A body that is not a JSON object becomes the message as raw text, and putting
                // the null response leaves the response key out.
                val error = ApiException(
                    str,
                    null,
                    code
                )
                return ApiResponse.Error(
                    json = JSONObject().apply {
                        put("message", error.message)
                        put("statusCode", error.statusCode)
                        put("response", error.response)
                    }
                )
            }

        } ?: run {
            val error = ApiException(
                "error with no error body",
                null,
                code
            )
            ApiResponse.Error(
                json = JSONObject().apply {
                    put("message", error.message)
                    put("statusCode", error.statusCode)
                    put("response", error.response)
                }
            )
        }
    }

/**
 * Success carries the parsed body, Error the error json; both are readable on the base type.
 */
sealed class ApiResponse<T>(val data: T? = null, val error: JSONObject? = null) {
    class Success<T>(data: T?) : ApiResponse<T>(data = data)
    class Error<T>(json: JSONObject?) : ApiResponse<T>(error = json) {
        val json: JSONObject? get() = error
    }
}

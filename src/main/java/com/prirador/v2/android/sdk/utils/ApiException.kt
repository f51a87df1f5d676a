/*
 * Carries an API error's message, status code and optional response JSON, and prints all three for
 * logging.
 */
package com.prirador.v2.android.sdk.utils

import org.json.JSONObject

internal class ApiException(message: String, val response: JSONObject?, val statusCode: Int) : Throwable(message) {
    override fun toString(): String {
        var str = "message: $message\nstatusCode: $statusCode"
        str += response?.let {
            "\n$it"
        } ?: ""
        return str
    }
}

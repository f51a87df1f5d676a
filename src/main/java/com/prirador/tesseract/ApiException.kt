/*
 * Throwable with a status code and an optional JSON error body. The second constructor takes the
 * message first. toString adds the body on its own line when there is one.
 */
package com.prirador.tesseract

import org.json.JSONObject

class ApiException(
    val statusCode: Int = 0,
    message: String,
    val errorBody: JSONObject? = null
) : Throwable(message) {
    constructor(exception: String, code: Int = 0, jsonObject: JSONObject? = null) : this(code, exception, jsonObject)

    override fun toString() = "message: $message\nstatusCode: $statusCode${
        errorBody?.let {
            "\n$it"
        } ?: ""
    }"
}

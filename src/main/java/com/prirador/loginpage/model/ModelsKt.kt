/*
 * Serializes an Error result into a JSONObject holding its code, type name, message and trace id.
 */
@file:JvmName("ModelsKt")

package com.prirador.loginpage.model

import org.json.JSONObject

internal fun PriradorResult.Error.toJson(): JSONObject {
    val json = JSONObject()
    json.put("errorCode", errorCode)
    json.put("errorType", errorType.toString())
    json.put("errorMessage", errorMessage)
    json.put("traceId", traceId)
    return json
}

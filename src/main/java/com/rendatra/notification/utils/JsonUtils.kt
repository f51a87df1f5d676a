/*
 * Turns a JSON object string into plain Kotlin maps and lists, recursively, so callers never see
 * org.json types.
 */
package com.rendatra.notification.utils

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /**
     * Nested objects and arrays become maps and lists; JSON null becomes null.
     */
    fun jsonToMap(json: String): HashMap<String, Any?> {
        val jsonObject = JSONObject(json)
        val map = HashMap<String, Any?>()
        jsonObject.keys().forEach { key -> map[key] = unwrap(jsonObject.get(key)) }
        return map
    }

    private fun unwrap(value: Any?): Any? = when (value) {
        // Nested objects are serialised and parsed again through jsonToMap. For example,
        // {"a":[1,null,{"b":2}]} gives a = [1, null, {b=2}]. Invalid JSON throws JSONException.
        JSONObject.NULL -> null
        is JSONObject -> jsonToMap(value.toString())
        is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
        else -> value
    }
}

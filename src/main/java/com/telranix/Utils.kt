/*
 * Recursively converts org.json objects and arrays into React Native writable maps and arrays so
 * they can be passed to JavaScript; the two functions call each other for nested values.
 */
package com.telranix

import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONArray
import org.json.JSONObject

// Helper functions to convert JSONArray to WritableArray
fun toWritableArray(jsonArray: JSONArray): WritableNativeArray {
  val writableArray = WritableNativeArray()
  for (i in 0 until jsonArray.length()) {
    // org.json can return a Long, a BigDecimal or JSONObject.NULL for an entry, and these match
    // none of the typed branches, so they are pushed as their toString text; for example, the Long
    // 5000000000 becomes the string "5000000000".
    when (val value = jsonArray.get(i)) {
      is JSONObject -> writableArray.pushMap(toWritableMap(value))
      is JSONArray -> writableArray.pushArray(toWritableArray(value))
      is Boolean -> writableArray.pushBoolean(value)
      is Int -> writableArray.pushInt(value)
      is Double -> writableArray.pushDouble(value)
      is String -> writableArray.pushString(value)
      else -> writableArray.pushString(value.toString()) // Fallback
    }
  }
  return writableArray
}

fun toWritableMap(jsonObject: JSONObject): WritableNativeMap {
  val writableMap = WritableNativeMap()
  val keys = jsonObject.keys()
  while (keys.hasNext()) {
    val key = keys.next()
    // Keys are copied in the order that jsonObject.keys() yields them, and values of other types
    // fall back to strings, as in toWritableArray.
    when (val value = jsonObject.get(key)) {
      is JSONObject -> writableMap.putMap(key, toWritableMap(value))
      is JSONArray -> writableMap.putArray(key, toWritableArray(value))
      is Boolean -> writableMap.putBoolean(key, value)
      is Int -> writableMap.putInt(key, value)
      is Double -> writableMap.putDouble(key, value)
      is String -> writableMap.putString(key, value)
      else -> writableMap.putString(key, value.toString()) // Fallback
    }
  }
  return writableMap
}

/*
 * Callback contract for receiving named events with JSON properties.
 */
package com.miterix

import org.json.JSONObject

interface IPhoenixDelegate {
    fun onEvent(eventName: String, properties: JSONObject)
}

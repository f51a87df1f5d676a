/*
 * Sink for named events with JSON data; the one-argument form sends empty data.
 */
package com.prirador.loginpage.util

import org.json.JSONObject

interface EventSender {
    fun send(event: String, data: JSONObject)
    fun send(event: String) = send(event, JSONObject())
}

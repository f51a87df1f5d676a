/*
 * Events that HyperServices.process forwards to the merchant always arrive with a null handler.
 */
package `in`.dortarix.hypersdk.data

import org.json.JSONObject

/**
 * Lets the merchant answer an event that waits for a reply.
 */
fun interface DortarixResponseHandler {
    fun onResponse(response: JSONObject?)
}

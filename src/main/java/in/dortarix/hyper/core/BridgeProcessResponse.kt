/*
 * Holds a consumed flag and a JSON request payload, both fixed at construction.
 */
package `in`.dortarix.hyper.core

import org.json.JSONObject

class BridgeProcessResponse(
    val processConsumed: Boolean,
    val reqPayload: JSONObject
)

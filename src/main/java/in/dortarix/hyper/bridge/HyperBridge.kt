/*
 * A base class for native bridges in which every hook defaults to doing nothing. onActivityResult
 * returns false to mean the result was not handled. process returns BridgeProcessResponse(false,
 * payload) with the payload passed back untouched.
 */
package `in`.dortarix.hyper.bridge

import android.content.Intent
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.BridgeProcessResponse
import org.json.JSONObject

/**
 * A native bridge that the SDK core exposes to its web runtime under interfaceName.
 */
abstract class HyperBridge(val bridgeComponents: BridgeComponents) {

    /**
     * Defaults to the concrete subclass's simple name unless overridden.
     */
    open val interfaceName: String
        get() = javaClass.simpleName

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean = false

    open fun terminate() {}

    open fun reset() {}

    open fun process(payload: JSONObject, merchantCallback: (JSONObject) -> Unit): BridgeProcessResponse =
        BridgeProcessResponse(false, payload)
}

/*
 * A concrete CLInterface whose inherited bridge methods all answer CLASS_NOT_FOUND and whose
 * handleInit always throws.
 */
package `in`.dortarix.hyperupi.commonLibraryUtils

import `in`.dortarix.hyper.core.BridgeComponents

class FallbackCLInterface(bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {
    init {
        // Set in init so that every fallbackResponse from this instance reports it.
        message = "CLASS_NOT_FOUND"
    }

    override fun handleInit(forceInit: Boolean, clTask: CLTask) {
        // Not supported on the fallback instance
        throw NotImplementedError("No implementation for fallback instance")
    }
}

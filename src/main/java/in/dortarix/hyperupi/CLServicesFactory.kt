/*
 * createInstance checks the class path on every call and returns the matching wrapper. All
 * wrappers are built on the same bridge components.
 */
package `in`.dortarix.hyperupi

import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyperupi.commonLibrary.v18.CL18
import `in`.dortarix.hyperupi.commonLibrary.v21.CL21
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import `in`.dortarix.hyperupi.commonLibraryUtils.FallbackCLInterface

/**
 * Picks the wrapper for the CL library on the class path: 2.1 adds isBound, 1.8 lacks it, and
 * without the library every call answers CLASS_NOT_FOUND.
 */
class CLServicesFactory(private val bridgeComponents: BridgeComponents) {
    fun createInstance(): CLInterface {
        val clServices = try {
            // Loading the class by name avoids a hard link to the library, so its absence is only
            // a caught exception.
            Class.forName("org.npci.upi.security.services.CLServices")
        } catch (e: ClassNotFoundException) {
            return FallbackCLInterface(bridgeComponents)
        }
        // Class.methods lists only public methods, inherited ones included. A public isBound
        // anywhere in the hierarchy therefore selects CL21.
        return if (clServices.methods.any { it.name == "isBound" }) CL21(bridgeComponents) else CL18(bridgeComponents)
    }
}

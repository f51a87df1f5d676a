/*
 * Logs a failed install request task as a status event, adding the exception message, or "Unknown
 * error" when the message is null.
 */
package com.lornetra.DynamicFeatures

import com.google.android.gms.tasks.OnFailureListener

class InstallFailureListener(private val mode: Int, private val params: Map<String, String>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // Mode 0 logs a deferred failure and leaves the shared state as it is; any other mode also
        // resets it.
        when (mode) {
            0 -> {
                DynamicFeatures.logStatus("DEFERRED_INSTALL_FAILED", params + ("error_message" to (exception.message ?: "Unknown error")))
            }
            else -> {
                DynamicFeatures.logStatus("INSTALL_FAILED", params + ("error_message" to (exception.message ?: "Unknown error")))
                DynamicFeatures.reset()
            }
        }
    }
}

/*
 * Holds shared state for one module install attempt: the manager, its registered listener and the
 * statuses already logged. Both listeners use this state to report each status only once.
 */
package com.lornetra.DynamicFeatures

import com.google.android.play.core.splitinstall.SplitInstallManager

object DynamicFeatures {
    var splitInstallManager: SplitInstallManager? = null
    var listener: SplitStateListener? = null
    val loggedStatuses = mutableSetOf<String>()

    fun reset() {
        // Unregisters only when both the manager and the listener are set; the state is cleared
        // either way.
        listener?.let { splitInstallManager?.unregisterListener(it) }
        listener = null
        loggedStatuses.clear()
    }

    // Each status is reported only once until the next reset.
    fun logStatus(status: String, params: Map<String, String>) {
        if (!loggedStatuses.contains(status)) {
            loggedStatuses.add(status)
            EventLogger.logEvent("dynamic_import_flow", params + ("status" to status))
        }
    }
}

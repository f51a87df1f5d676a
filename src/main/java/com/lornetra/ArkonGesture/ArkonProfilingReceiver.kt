package com.lornetra.ArkonGesture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Receives the stop-profiling broadcast. No ReactContext is held here,
 * so the event is only logged and not forwarded to JS.
 */
class ArkonProfilingReceiver {

    /**
     * Declared nested, so a manifest entry must use the binary name with "$InstallReceiver".
     */
    class InstallReceiver : BroadcastReceiver() {

        override fun onReceive(ctx: Context, intent: Intent) {
            // The "flush" extra is read but not used.
            intent.getStringExtra("flush")
            // Only logs; the catch covers failures inside logging itself, and the receiver never
            // forwards to JS.
            try {
                Timber.tag("ArkonProfilingReceiver")
                    .w("[Arkon] STOP_PROFILING received but no live ReactContext — JS not notified")
            } catch (e: Exception) {
                Timber.tag("ArkonProfilingReceiver").e(e, "[Arkon] forwardToJs failed")
            }
        }
    }
}

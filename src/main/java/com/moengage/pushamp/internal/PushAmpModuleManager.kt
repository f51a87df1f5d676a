/*
 * Listens for the app moving to the background, and on each such event asks BackgroundSyncManager
 * to schedule the sync job again.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger

/**
 * The module manager for PushAmp SDK.
 *
 */

internal class PushAmpModuleManager : AppBackgroundListenerInternal {

    companion object {
        val lock = Any()
        val instance = PushAmpModuleManager()
    }

    private val tag = "PushAmp_5.0.1_PushAmpModuleManager"

    override fun onAppBackground(context: Context) {
        Logger.print { "$tag onAppBackground() : " }
        BackgroundSyncManager.scheduleBackgroundSync(context)
    }
}

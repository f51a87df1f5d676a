/*
 * Turns sync outcomes into scheduling of the periodic AppConfigWorker job: a modified
 * configuration reschedules it at the configured interval, while a failure or a throttle longer
 * than 15 minutes cancels it.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback

internal class ConfigSyncCallback(context: Context) :
    ConfigurationSyncCallback {
    private val holder = WorkManagerHolder(context)
    override fun onConfigurationModified(configuration: Configuration) {
        // Falls back to 15 minutes when no interval is configured
        val syncInterval = configuration.asJsonObject?.optLong(
            "syncInterval",
            900000L
        )
            ?: 900000L

        // The value is in milliseconds, so syncInterval 3600000 gives an hourly period under the
        // unique name AppConfigWorker.
        holder.scheduleWorker(syncInterval, "AppConfigWorker")
    }

    override fun onConfigurationUnmodified(configuration: Configuration) {

    }

    override fun onFailure(exception: Exception?) {
        exception?.message
        holder.stopWorker("AppConfigWorker")
    }

    override fun onThrottle(throttleMillis: Long) {
        if (throttleMillis > 900000L)
            holder.stopWorker("AppConfigWorker")
    }
}

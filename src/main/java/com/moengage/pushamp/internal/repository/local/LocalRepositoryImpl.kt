/*
 * Wraps the preferences that hold the last sync time, and reads the SDK status from the core
 * repository.
 */
package com.moengage.pushamp.internal.repository.local

import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.model.SdkInstance

internal class LocalRepositoryImpl(
    private val context: Context,
    private val storage: SharedPreferences,
    private val sdkInstance: SdkInstance
) {

    fun isSdkEnabled(): Boolean =
        CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance).sdkStatus.isEnabled()

    /**
     * This is 0 until the first store, and the request carries it as last_sync_time.
     */
    fun getLastSyncTime(): Long = storage.getLong(LAST_SYNC_TIME, 0)

    fun storeLastSyncTime(time: Long) {
        // apply writes to disk asynchronously, but the new value is visible in memory at once.
        storage.edit().putLong(LAST_SYNC_TIME, time).apply()
    }

    private companion object {
        const val LAST_SYNC_TIME = "push_amp_last_sync_time"
    }
}

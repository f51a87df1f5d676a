// Stand-in: MoEngage core's stored state of an instance: whether the SDK is enabled, and the device's unique id.
package com.moengage.core.internal.repository

import android.content.SharedPreferences
import java.util.UUID

class CoreRepository(private val preferences: SharedPreferences) {

    val sdkStatus: SdkStatus
        get() = SdkStatus(preferences.getBoolean("sdk_enabled", true))

    @Synchronized
    fun getDeviceUniqueId(): String =
        preferences.getString("unique_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("unique_id", it).apply() }
}

class SdkStatus(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}

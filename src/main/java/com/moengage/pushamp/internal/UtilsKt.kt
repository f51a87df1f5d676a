/*
 * Combines settings from all SDK instances to decide whether background sync is scheduled and how
 * long its interval is.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import kotlin.math.max

internal fun isBackgroundSyncEnabled(
    context: Context,
    sdkInstances: LinkedHashMap<String, SdkInstance>
): Boolean {
    // The two checks may be met by different instances: one enabled instance plus another with
    // sync turned on is enough. An empty map gives false.
    return sdkInstances.any {
        it.value.remoteConfig.isAppEnabled
                && CoreInstanceProvider.getRepositoryForInstance(context, it.value).sdkStatus.isEnabled()
    } && sdkInstances.any {
        it.value.remoteConfig.pushConfig.isBackgroundSyncEnabled
    }
}

internal fun getMaxSyncInterval(sdkInstances: LinkedHashMap<String, SdkInstance>): Long {
    // The fold starts at 0, so an empty map gives 0; intervals of 2h and 6h give 6h.
    return sdkInstances.values.fold(0L) { max, instance ->
        max(max, instance.remoteConfig.syncConfig.pushAmpSyncInterval)
    }
}

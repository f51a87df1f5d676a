// Stand-in: MoEngage core's per-instance storage.
package com.moengage.core.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.model.SdkInstance

object StorageProvider {
    fun getSharedPreferences(context: Context, sdkInstance: SdkInstance): SharedPreferences =
        context.getSharedPreferences("moe_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
}

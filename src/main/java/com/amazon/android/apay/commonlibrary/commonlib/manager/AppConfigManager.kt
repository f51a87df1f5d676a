/*
 * Reads and refreshes remote configuration through RemoteConfigHelper's config manager for a
 * merchant id. createArcusConnection runs a sync on a new single-thread executor and returns at
 * once; ConfigSyncCallback receives the result, and any exception is swallowed. getConfigData
 * reads the stored configuration synchronously and, when there is none, returns defaults loaded
 * from ArcusConfigDefaults.
 */
package com.amazon.android.apay.commonlibrary.commonlib.manager

import android.content.Context
import com.amazon.android.apay.commonlibrary.commonlib.arcus.ConfigSyncCallback
import com.amazon.android.apay.commonlibrary.commonlib.utils.RemoteConfigHelper
import com.amazon.android.apay.commonlibrary.interfaces.model.ArcusConfigDefaults
import java.util.concurrent.Executors
import org.json.JSONObject

class AppConfigManager {

    fun createArcusConnection(context: Context, merchantId: String) {
        Executors.newSingleThreadExecutor().submit(
            Runnable {
                try {
                    val configManager = RemoteConfigHelper.getConfigManager(context, merchantId)
                    configManager.sync(ConfigSyncCallback(context))
                } catch (e: Exception) {
                    e.message
                }
            }
        )
    }

    fun getConfigData(context: Context, merchantId: String?): JSONObject {
        val configDefaults = ArcusConfigDefaults()
        val configuration =
            RemoteConfigHelper.getConfigManager(context, merchantId).openConfiguration()
        // openConfiguration may return null, and so may asJsonObject; both cases take the defaults
        // path below.
        var config: JSONObject? = configuration?.asJsonObject
        if (config == null) {
            config = RemoteConfigHelper.loadDefaultConfig(context, configDefaults)
        }
        return config
    }
}

/*
 * Background job that refreshes remote configuration: it reads the stored merchant id, gets that
 * merchant's config manager from RemoteConfigHelper and starts a sync whose outcome goes to
 * ConfigSyncCallback.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.commonlibrary.commonlib.utils.RemoteConfigHelper

internal class AppConfigWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {

        try {
            val prefs = context.getSharedPreferences("lpaconfig", Context.MODE_PRIVATE)
            // With no merchant_id stored, the default "ALL" is requested.
            val merchantId = prefs.getString("merchant_id", "ALL")!!
            val configMgr = RemoteConfigHelper.getConfigManager(context, merchantId)
            // Attempt to sync the configuration settings from the service, and pass the callback
            configMgr.sync(ConfigSyncCallback(context))
            return Result.Success()
        }catch (ex:Exception) {
            ex.message
        }

        // Reached only when any step above threw.
        return Result.Failure()
    }
}

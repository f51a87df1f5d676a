/*
 * Schedules the background sync job with the platform JobScheduler. scheduleBackgroundSync reads
 * the registered SDK instances and returns early unless isBackgroundSyncEnabled allows the sync.
 * Otherwise it passes the largest per-instance interval to scheduleSyncJob, which builds the
 * JobInfo and submits it.
 */
package com.moengage.pushamp.internal

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.utils.CoreUtils

internal object BackgroundSyncManager {

    private val tag = "PushAmp_5.0.1_BackgroundSyncManager"

    /**
     * Held by scheduleBackgroundSync so that concurrent callers check and schedule one at a time;
     * scheduleSyncJob does not take this lock itself.
     */
    val lock = Any()

    fun scheduleBackgroundSync(context: Context) {
        synchronized(lock) {
            try {
                val instances = SdkInstanceManager.instances
                if (!isBackgroundSyncEnabled(context, instances)) return
                scheduleSyncJob(context, getMaxSyncInterval(instances))
            } catch (e: Exception) {
                Logger.print(1, e) {
                    "$tag scheduleBackgroundSync() : "
                }
            }
        }
    }

    fun scheduleSyncJob(context: Context, intervalInMillis: Long) {
        Logger.print { "$tag scheduleSyncJob() : " }
        // Every call uses the same fixed job ID, so JobScheduler replaces any pending job with
        // that ID rather than adding a second one.
        val componentName = ComponentName(context, PushAmpSyncJob::class.java)
        val jobInfoBuilder = JobInfo.Builder(
            PUSH_AMP_BACKGROUND_JOB_ID,
            componentName
        )
        // The deadline adds one hour of slack to the interval; a 2-hour interval gives a 3-hour
        // deadline. The value is a delay from the time of scheduling.
        jobInfoBuilder.setOverrideDeadline(
            intervalInMillis
                .plus(1 * 60 * 60 * 1000L)
        )

        // The job cannot run before one full interval has passed, and the deadline set above
        // forces it to run at most an hour after that.
        jobInfoBuilder.setMinimumLatency(intervalInMillis)
        CoreUtils.setRequiredNetworkType(context, jobInfoBuilder)

        if (CoreUtils.hasPermission(
                context,
                Manifest.permission.RECEIVE_BOOT_COMPLETED
            )
        ) {
            // Persistence across reboots is requested only when the boot permission is held,
            // because JobScheduler rejects a persisted job without it.
            jobInfoBuilder.setPersisted(true)
        }

        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The result code is only logged; a rejected schedule is not retried here.
        val scheduleResult = jobScheduler.schedule(jobInfoBuilder.build())
        Logger.print { "$tag scheduleSyncJob() : Schedule Result $scheduleResult" }
    }
}

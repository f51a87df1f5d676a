/*
 * The work moves off the main thread onto a plain thread, and the job stays open until jobFinished
 * is called.
 */
package com.moengage.pushamp.internal

import android.app.job.JobParameters
import android.app.job.JobService
import com.moengage.core.internal.SdkInstanceManager
import kotlin.concurrent.thread

/**
 * The background sync job: fetches and shows the campaigns of every instance, then schedules the
 * next sync, since each job runs once.
 */
internal class PushAmpSyncJob : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val context = applicationContext
        thread(name = "PushAmpSyncJob") {
            SdkInstanceManager.instances.values.forEach {
                CampaignHandler(it).fetchAndShowCampaigns(context, true)
            }
            BackgroundSyncManager.scheduleBackgroundSync(context)
            jobFinished(params, false)
        }
        // Returning true tells the scheduler the work goes on in the thread, which later calls
        // jobFinished without asking for a reschedule.
        return true
    }

    /**
     * Returning false means a stopped job is not rescheduled by the scheduler.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false
}

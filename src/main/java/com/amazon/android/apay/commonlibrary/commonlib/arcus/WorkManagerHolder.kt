/*
 * Starts or cancels the periodic AppConfigWorker job under a caller-given unique name through the
 * WorkManager instance.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.TimeUnit

internal class WorkManagerHolder(context: Context) {
    private val workManager: WorkManagerImpl = WorkManagerImpl.getInstance(context)

    /**
     * minutes is read as milliseconds: 900000 gives a 15-minute period; the job runs with or
     * without network and retries with linear backoff.
     */
    fun scheduleWorker(minutes: Long, tag: String) {
        val request = PeriodicWorkRequestBuilder<AppConfigWorker>(minutes, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                .build()

        // UPDATE keeps one job per tag, replacing its request rather than enqueuing a duplicate.
        workManager.enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    fun stopWorker(tag: String) {
        workManager.cancelUniqueWork(tag)
    }
}

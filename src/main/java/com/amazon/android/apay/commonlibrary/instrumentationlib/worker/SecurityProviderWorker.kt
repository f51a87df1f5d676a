/*
 * WorkManager task that installs or updates the Play services security provider through
 * ProviderInstaller.installIfNeeded. Any exception, such as Play services being missing or needing
 * an update, ends the work as failure, which WorkManager does not retry.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.security.ProviderInstaller

/**
 * Installs the Play services security provider that HttpsClient asks for; without it the client
 * uses the default TLS context.
 */
class SecurityProviderWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        return try {
            ProviderInstaller.installIfNeeded(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}

/*
 * Runs the Fresco-to-Coil cache migration as a one-time WorkManager job. enqueue schedules it
 * under a unique name, and doWork turns the helper's MigrationResult into success or retry, giving
 * up after a fixed number of attempts.
 */
package com.lornetra.CacheMigrator

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CacheMigrationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // runAttemptCount is 0 on the first run, so attemptNumber is 1-based for the log only.
        val attemptNumber = runAttemptCount + 1
        // Runs with count 0 and 1 do the migration, and the run with count 2 fails without
        // migrating; for example, a first failure is retried after about a minute, and if that
        // retry also fails the next run gives up.
        if(runAttemptCount > 1) {
            Timber.tag("[COIL_CACHE_WORKER]").e("Max retries reached: $runAttemptCount")
            return Result.failure()
        }

        Timber.tag("[COIL_CACHE_WORKER]").i("Starting cache migration worker attemptNumber:$attemptNumber")

        val context = applicationContext
        val result = CacheMigrationHelper.migrateFrescoToCoil(context)

        // A finished run with failed entries still returns success; only a false success, from a
        // missing disk cache or an exception, asks for a retry.
        return when {
            result.success && result.alreadyCompleted -> {
                Timber.tag("[COIL_CACHE_WORKER]").i("Worker: Migration already completed, skipping")
                Result.success()
            }
            result.success -> {
                Timber.tag("[COIL_CACHE_WORKER]").i("Worker completed successfully: ${result.successCount}/${result.totalImages} migrated")
                Result.success()
            }
            else -> {
                Timber.tag("[COIL_CACHE_WORKER]").e("Worker failed: ${result.errorMessage}")
                Result.retry()
            }
        }
    }

    companion object {
        fun enqueue(context: ReactApplicationContext) {
            // Starts after 5 seconds; retries back off exponentially from one minute.
            val cacheMigratorWorker = OneTimeWorkRequest
                .Builder(CacheMigrationWorker::class.java)
                .setInitialDelay(5, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()
            // REPLACE cancels any pending or running CACHE_MIGRATOR work, so each call starts over
            // with a fresh 5-second delay and attempt count.
            WorkManager.getInstance(context).enqueueUniqueWork("CACHE_MIGRATOR", ExistingWorkPolicy.REPLACE, cacheMigratorWorker)
        }
    }
}

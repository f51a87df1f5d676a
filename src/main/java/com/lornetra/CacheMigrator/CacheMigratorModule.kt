/*
 * Bridges a migration of images from Fresco's disk cache to Coil's so JavaScript can drive it.
 * Callers can check whether it is done, run it at once inside a launched coroutine, or enqueue it
 * as background work. They can also read both caches' sizes and the state of the queued worker.
 * The migration work is handed to CacheMigrationHelper and CacheMigrationWorker. This module only
 * forwards their results to the promise, turning maps into strings on the way.
 */
package com.lornetra.CacheMigrator

import androidx.work.WorkManager

import coil3.SingletonImageLoader

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.base.ContextProvider

import timber.log.Timber

class CacheMigratorModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        private const val NAME = "CacheMigrator"
        private const val TAG = "[COIL_CACHE_MIGRATOR]"
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun isMigrationCompleted(promise: Promise) {
        promise.resolve(CacheMigrationHelper.isMigrationCompleted())
    }

    @ReactMethod
    fun runMigrationImmediately(promise: Promise) {
        // The promise is settled inside the launched coroutine, not before this method returns.
        // Both the success branch and the failure branch must resolve or reject it.
        AppCoroutineManager.launch {
            try {
                Timber.tag(TAG).i("Starting immediate cache migration")
                val result = CacheMigrationHelper.migrateFrescoToCoil(reactApplicationContext)
                
                if (result.success) {
                    val resultMap = mapOf(
                        "success" to true,
                        "totalImages" to result.totalImages,
                        "successCount" to result.successCount,
                        "failureCount" to result.failureCount,
                        "durationMs" to result.durationMs,
                        "alreadyCompleted" to result.alreadyCompleted
                    )
                    // JavaScript receives the text of Kotlin's Map.toString, such as
                    // {success=true, totalImages=..., ...}, not a JSON object or native map, so
                    // callers must parse that text themselves.
                    promise.resolve(resultMap.toString())
                } else {
                    // A failed result with no errorMessage still rejects, using the fallback text
                    // "Migration failed".
                    promise.reject("MIGRATION_ERROR", result.errorMessage ?: "Migration failed", 
                        Exception(result.errorMessage))
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error during immediate migration")
                promise.reject("MIGRATION_ERROR", "Migration failed: ${e.message}", e)
            }
        }
    }

    @ReactMethod
    fun scheduleMigration(promise: Promise) {
        // Enqueueing is skipped once the helper reports completion, yet the promise resolves true
        // either way, so the value does not say whether work was queued.
        if (!CacheMigrationHelper.isMigrationCompleted()) {
            CacheMigrationWorker.enqueue(reactApplicationContext)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun getCacheStats(promise: Promise) {
        AppCoroutineManager.launch {
            try {
                val fresco =
                    if (Fresco.hasBeenInitialized()) {
                        val imagePipelineFactory: ImagePipelineFactory = ImagePipelineFactory.getInstance()
                        imagePipelineFactory.mainFileCache.size
                    } else {
                        0L
                    }
                val coilCache = SingletonImageLoader.get(ContextProvider.getInstance().appContext).diskCache
                // An image loader with no disk cache reports 0 bytes.
                val coilSize = coilCache?.size ?: 0L

                val stats =
                    mapOf(
                        "frescoCacheSizeBytes" to fresco,
                        "coilCacheSizeBytes" to coilSize
                    )
                Timber.tag(TAG).i("Cache stats - Fresco: $fresco bytes, Coil: $coilSize bytes")
                promise.resolve(stats.toString())
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error getting cache stats")
                promise.reject("ERROR", e.message)
            }
        }
    }

    @ReactMethod
    fun checkWorkerStatus(promise: Promise) {
        try {
            val workManager = WorkManager.getInstance(reactApplicationContext)

            // get() waits on the returned future until WorkManager answers for the unique work
            // named CACHE_MIGRATOR.
            val statusList = workManager.getWorkInfosForUniqueWork("CACHE_MIGRATOR").get()


            if (statusList.isEmpty()) {
                promise.resolve("No worker scheduled")
                return
            }

            // Only the first entry is reported, even if the list holds more than one.
            val workInfo = statusList[0]

            val state = workInfo.state.name
            val runAttemptCount = workInfo.runAttemptCount
            val tags = workInfo.tags.toList()

            val statusMap = mapOf(
                "state" to state,
                "runAttemptCount" to runAttemptCount,
                "tags" to tags
            )

            promise.resolve(statusMap.toString())
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking worker status")
            promise.reject("ERROR", e.message)
        }
    }

}

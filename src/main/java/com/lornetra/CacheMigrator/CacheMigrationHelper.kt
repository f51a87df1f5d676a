/*
 * Copies image files from Fresco's main disk cache into Coil's disk cache a single time and
 * records completion as a string flag in a multi-process MMKV store, so that later runs return at
 * once. migrateFrescoToCoil first checks that flag through isMigrationCompleted. It then makes
 * sure Fresco and the Coil singleton loader exist, reads Fresco's cache dump, and writes each file
 * through a Coil editor keyed by the entry id, deleting the Fresco file after a commit. A problem
 * with one entry only raises failureCount, and after the loop setMigrationCompleted writes the
 * flag whatever the counts are.
 */
package com.lornetra.CacheMigrator

import android.content.Context
import coil3.SingletonImageLoader
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.tencent.mmkv.MMKV
import com.lornetra.modules.base.StorageManager
import com.lornetra.modules.image.FrescoConfigFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import timber.log.Timber
import unnamed.AppImageLoaderFactory

object CacheMigrationHelper {
    private const val TAG = "[COIL_CACHE_MIGRATOR]"

    /**
     * success is true both for a finished run, even one with failed entries, and for the early
     * skip, which alreadyCompleted tells apart; totalImages is 0 on the skip and after an
     * exception.
     */
    data class MigrationResult(
        val success: Boolean,
        val totalImages: Int,
        val successCount: Int,
        val failureCount: Int,
        val durationMs: Long,
        val errorMessage: String? = null,
        val alreadyCompleted: Boolean = false
    )

    /**
     * Check if migration has already been completed
     */
    fun isMigrationCompleted(): Boolean {
        /**
         * An exception while reading MMKV counts as not completed, so the migration runs again
         * instead of being skipped.
         */
        return try {
            StorageManager.ensureInitialized()
            val mmkv = MMKV.mmkvWithID("zepto_native_image_metrics", MMKV.MULTI_PROCESS_MODE)
            // A missing key decodes to the default "false", and only the exact string "true"
            // counts as done.
            val status = mmkv.decodeString("cache_migration_fresco_to_coil_completed", "false")
            status == "true"
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error checking migration status")
            false
        }
    }

    /**
     * Migrate Fresco cached files to Coil disk cache
     */
    fun migrateFrescoToCoil(context: Context): MigrationResult {
        val startTime = System.currentTimeMillis()
        // The counters are declared outside the try so the outer catch can report how far the loop
        // got before an exception.
        var successCount = 0
        var failureCount = 0

        try {
            // Check if already completed
            if (isMigrationCompleted()) {
                Timber.tag(TAG).i("Migration already completed, skipping")
                return MigrationResult(
                    success = true,
                    totalImages = 0,
                    successCount = 0,
                    failureCount = 0,
                    durationMs = System.currentTimeMillis() - startTime,
                    errorMessage = null,
                    alreadyCompleted = true
                )
            }

            // Initialize Fresco if not already initialized
            if (!Fresco.hasBeenInitialized()) {
                Timber.tag(TAG).i("Fresco was not initialized, initializing with config...")
                val frescoConfig = FrescoConfigFactory.createImagePipelineConfig(context)
                val draweeConfig = DraweeConfig.newBuilder().build()
                Fresco.initialize(context, frescoConfig, draweeConfig)
            }

            // Initialize Coil image loader if not already initialized
            try {
                // An IllegalStateException from here is taken to mean a loader is already in
                // place, and the migration goes on with that loader.
                SingletonImageLoader.setSafe(
                    AppImageLoaderFactory(
                        OkHttpClientProvider.getOkHttpClient().newBuilder().build()
                    )
                )
            } catch (e: IllegalStateException) {
                Timber.tag(TAG).i("Coil Image Loader already initialized")
            }

            // Each entry of the main disk cache's dump supplies the id used as the cache key and the
            // file path that gets copied.
            val simpleCache = ImagePipelineFactory.getInstance().mainFileCache.dumpInfo
            val cachedEntries = simpleCache.entries
            val totalCount = cachedEntries.size

            Timber.tag(TAG).i("Found $totalCount images in Fresco cache")

            var processedCount = 0
            // diskCache is nullable; when it is null nothing is copied, the completion flag stays
            // unset and the result reports failure.
            val diskCache = coil3.SingletonImageLoader.get(context).diskCache
            if(diskCache == null) {
                Timber.tag(TAG).e("Coil Disk Cache not initialized")
                return MigrationResult(
                    success = false,
                    totalImages = totalCount,
                    successCount = 0,
                    failureCount = 0,
                    durationMs = System.currentTimeMillis() - startTime,
                    errorMessage = "Coil Disk Cache not initialized",
                    alreadyCompleted = false
                )
            }

            //Pass the image to Coil Disk Cache
            for (entry in cachedEntries) {
                // processedCount rises for every entry, failed ones included, and is used only as
                // a prefix in the logs.
                processedCount++
                val cacheFile = File(entry.path)
                Timber.tag(TAG).i("${processedCount}/${totalCount} Attempting transfer: ${entry.id}")

                // A dumped entry whose file is gone counts as a failure and nothing is written to
                // Coil for it.
                if(!cacheFile.exists()){
                    Timber.tag(TAG).e("${processedCount} Cache file does not exist: ${entry.path}")
                    failureCount++;
                    continue
                }

                try {
                    // The Fresco entry id is used unchanged as the Coil key; a null editor counts
                    // as a failure and leaves the Fresco file untouched.
                    val editor = diskCache.openEditor(entry.id)
                    if(editor == null) {
                        Timber.tag(TAG).e("${processedCount} Failed to open editor for: ${entry.id}")
                        failureCount++
                        continue
                    }

                    // Use 8MB buffer
                    val bufferSize = 8 * 1024 * 1024
                    try{
                        // The streams close at the end of their use blocks, before commit runs, so
                        // the editor's file is fully written when it is committed.
                        FileInputStream(cacheFile).use { inputStream ->
                            FileOutputStream(editor.data.toFile()).use { outputStream ->
                                inputStream.copyTo(outputStream, bufferSize = bufferSize)
                            }
                        }

                        // The Fresco file is deleted only after commit returns, so a copy that
                        // throws leaves the original in place.
                        editor.commit()
                        successCount++
                        Timber.tag(TAG).i("$processedCount Successfully transferred: ${entry.id}")

                        // A failed delete is only logged; the entry still counts as a success.
                        if(cacheFile.delete()){
                            Timber.tag(TAG).i("$processedCount Successfully transferred and file deleted: ${entry.id}")
                        } else {
                            Timber.tag(TAG).i("$processedCount Successfully transferred but delete file failed: ${entry.id}")
                        }

                    } catch(e: Exception) {
                        Timber.tag(TAG).e("$processedCount Error writing to Coil: ${e.message}")
                        // abort discards the partly written data for this key before the entry
                        // counts as a failure.
                        editor.abort()
                        failureCount++
                    }
                } catch(e: Exception) {
                    // This catch covers openEditor throwing, which the inner try does not reach.
                    Timber.tag(TAG).e("$processedCount Error processing entry: ${e.message}")
                    failureCount++
                }
            }

            // The completion flag is set next regardless of failureCount, so later runs do not
            // retry failed entries.
            val duration = System.currentTimeMillis() - startTime
            Timber.tag(TAG).i("Migration completed: $successCount succeeded, $failureCount failed, took ${duration}ms")

            // Mark as completed
            setMigrationCompleted()

            return MigrationResult(
                success = true,
                totalImages = totalCount,
                successCount = successCount,
                failureCount = failureCount,
                durationMs = duration,
                errorMessage = null,
                alreadyCompleted = false
            )

        } catch (e: Exception) {
            // On an exception the flag is never set, so the next call starts the migration again;
            // totalImages is reported as 0 here.
            val duration = System.currentTimeMillis() - startTime
            val errorMsg = "Error during migration: ${e.message}"
            Timber.tag(TAG).e(e, errorMsg)

            return MigrationResult(
                success = false,
                totalImages = 0,
                successCount = successCount,
                failureCount = failureCount,
                durationMs = duration,
                errorMessage = errorMsg,
                alreadyCompleted = false
            )
        }
    }

    /**
     * Mark migration as completed in MMKV
     */
    fun setMigrationCompleted() {
        // Errors are only logged; if the write fails the flag stays unset and the next run copies
        // the cache again.
        try {
            StorageManager.ensureInitialized()
            val mmkv = MMKV.mmkvWithID("zepto_native_image_metrics", MMKV.MULTI_PROCESS_MODE)
            mmkv.encode("cache_migration_fresco_to_coil_completed", "true")
            Timber.tag(TAG).i("Migration completion flag set in MMKV")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error setting migration completion flag")
        }
    }
}

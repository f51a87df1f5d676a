/*
 * Maps image source urls to disk cache keys and moves entries still stored under the raw url onto
 * the new key. getDiskCacheKey computes the key and, when it differs from the raw url, launches
 * migrateCacheEntryInBackground. That coroutine runs migrateCacheEntry, records the key in
 * migratedKeys, then releases it from activeMigrations. The two concurrent collections together
 * stop a key from being migrated twice at once or again after a completed run.
 */
package com.lornetra.ZeptoImage

import coil3.ImageLoader
import coil3.disk.DiskCache
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.image.ImageUtils
import timber.log.Timber
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object CacheKeyUtils {

  /**
   * Keys whose migration ran without throwing, mapped to themselves; a key is recorded even when
   * nothing was cached under the old key.
   */
  @JvmField
  val migratedKeys = ConcurrentHashMap<String, String>()

  /**
   * Keys with a migration in flight; add returns false when the key is already present, so only
   * one caller claims it.
   */
  @JvmField
  val activeMigrations: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

  /**
   * The disk key is the normalized url, suffixed with the aspect ratio when one is given. An entry
   * still cached under the raw url is moved to that key in the background, once per key.
   */
  @JvmStatic
  fun getDiskCacheKey(imageLoader: ImageLoader, sourceUri: String?, aspectRatio: String?): String? {
    if (sourceUri.isNullOrEmpty()) return null
    val normalizedUrl = ImageUtils.normalizeImageUrl(sourceUri)
    val diskCacheKey = if (aspectRatio.isNullOrEmpty()) normalizedUrl else "$normalizedUrl::$aspectRatio"
    // Without a disk cache the key is still returned, but no migration is attempted.
    val diskCache = imageLoader.diskCache ?: return diskCacheKey
    // For source "a" and ratio "16:9", the key is the normalized "a" plus "::16:9"; when the key
    // equals the raw url, there is nothing to move.
    if (diskCacheKey != sourceUri && !migratedKeys.containsKey(diskCacheKey) && activeMigrations.add(diskCacheKey)) {
      AppCoroutineManager.launch { migrateCacheEntryInBackground(diskCache, sourceUri, diskCacheKey) }
    }
    return diskCacheKey
  }

  @JvmStatic
  fun isCached(diskCache: DiskCache, sourceUri: String): Boolean {
    try {
      val snapshot = diskCache.openSnapshot(sourceUri)

      if (snapshot != null) {
        snapshot.close()
        return true
      }

      return false
    } catch (t: Throwable) {
      Timber.tag("[COIL_CACHE_KEY_UTILS]").i("Error while checking ${t}")
      return false
    }
  }

  @JvmStatic
  fun migrateCacheEntry(diskCache: DiskCache, oldKey: String, newKey: String) {
    try {
      val sourceSnapshot = diskCache.openSnapshot(oldKey)

      if (sourceSnapshot == null) return

      val targetEditor = diskCache.openEditor(newKey)

      // With no editor the move stops here and the old entry stays in place.
      if (targetEditor == null) {
        sourceSnapshot.close()
        Timber.tag("[COIL_CACHE_KEY_UTILS]").i("editor is null")
        return
      }

      try {
        try {
          FileInputStream(sourceSnapshot.data.toFile()).use { input ->
            FileOutputStream(targetEditor.data.toFile()).use { output -> input.copyTo(output) }
          }

          targetEditor.commit()
        } catch (e: Exception) {
          Timber.tag("[COIL_CACHE_KEY_UTILS]").i("Error while migrating cache data transfer: $e")
          targetEditor.abort()
        }
      } finally {
        sourceSnapshot.close()
        diskCache.remove(oldKey)
      }
    } catch (e: Exception) {
      Timber.tag("[COIL_CACHE_KEY_UTILS]").i("Error while migrating cache $e")
    }
  }

  suspend fun migrateCacheEntryInBackground(diskCache: DiskCache, oldKey: String, newKey: String) {
    try {
      migrateCacheEntry(diskCache, oldKey, newKey)
      migratedKeys[newKey] = newKey
    } catch (e: Exception) {
      Timber.tag("[COIL_CACHE_KEY_UTILS]").i("Error while migrating cache coroutine $e")
    } finally {
      // Releasing the claim lets a later getDiskCacheKey call retry a key that was not recorded in
      // migratedKeys.
      activeMigrations.remove(newKey)
    }
  }
}

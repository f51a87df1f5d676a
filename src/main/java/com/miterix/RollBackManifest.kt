package com.miterix

/** Clears the cached manifest and deletes the current bundle as a roll back. */
internal fun rollBackManifest(
        manifest: CacheManifest,
        currentJsVersion: Int,
        currentBundleVersion: Int
) {
  // The persisted manifest is cleared before deletion, so a failed delete does not leave it
  // pointing at the removed bundle.
  val resetAsset = null
  PhoenixSharedPreference.save("cache_manifest_data", resetAsset)
  val currentStatus = manifest.status
  val currentAppVersion = manifest.appVersion
  PhoenixUtils.deleteCurrentBundle(
          currentJsVersion,
          currentBundleVersion,
          currentStatus,
          "roll_back",
          currentAppVersion
  )
}

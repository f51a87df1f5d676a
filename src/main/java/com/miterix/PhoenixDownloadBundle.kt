/*
 * Starts a bundle download that settles a React Native promise by delegating to
 * PhoenixUpdateManager. If that call throws synchronously, the promise is rejected with
 * PHOENIX_DOWNLOAD_ERROR.
 */
package com.miterix

import com.facebook.react.bridge.Promise

fun downloadBundleInBackground(
    bundleUrl: String,
    hash: String,
    jsVersion: Int,
    bundleVersion: Int,
    cachedBundleVersion: Int?,
    promise: Promise
) {
    try {
        PhoenixUpdateManager.downloadBundleForPromise(
            bundleUrl,
            hash,
            jsVersion,
            bundleVersion,
            cachedBundleVersion,
            promise
        )
    } catch (e: Exception) {
        promise.reject("PHOENIX_DOWNLOAD_ERROR", "Failed to download bundle: ${e.message}", e)
    }
}

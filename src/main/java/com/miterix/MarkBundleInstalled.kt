/*
 * Promotes a cached manifest from READY_TO_INSTALL to INSTALLED. It builds one JSON record for the
 * persisted manifest and a second, snake_case record for analytics, saves the first under
 * cache_manifest_data and logs the second under two event names.
 */
package com.miterix

import org.json.JSONObject

/**
 * Marks a bundle that is ready to install as installed, saves the updated cache manifest
 * and logs the change.
 */
internal fun markBundleInstalled(appVersion: String, manifest: CacheManifest) {
    // Any other status returns here, leaving storage untouched and logging nothing.
    if (manifest.status != BundleStates.READY_TO_INSTALL) return

    val newStatus = BundleStates.INSTALLED
    val jsVersion = manifest.jsVersion
    val bundleVersion = manifest.bundleVersion

    val manifestJsonForCache = JSONObject()
    PhoenixUtils.putPairs(
            manifestJsonForCache,
            "hash" to manifest.hash,
            "bundleVersion" to bundleVersion,
            "jsVersion" to jsVersion,
            "appVersion" to appVersion,
            "status" to newStatus
    )

    val analyticsData = JSONObject()
    // old_status still holds the pre-change value because the manifest object itself is never
    // modified.
    PhoenixUtils.putPairs(
            analyticsData,
            "hash" to manifest.hash,
            "bundle_version" to bundleVersion,
            "js_version" to jsVersion,
            "app_version" to appVersion,
            "old_status" to manifest.status,
            "status" to newStatus,
            "js_bundle_version" to "$jsVersion-$bundleVersion"
    )

    PhoenixSharedPreference.save("cache_manifest_data", manifestJsonForCache)
    PhoenixAnalyticsLogger.logEvent("UPDATE_CACHE_DATA", analyticsData)
    PhoenixAnalyticsLogger.logEvent("UPDATE_INSTALLED", analyticsData)
}

/*
 * Process-wide entry point that chooses which JavaScript bundle the host loads and manages the
 * cached manifest describing it. delegate must be assigned before anything reads context, because
 * the preference flags and the versioned file paths go through it. getJsBundlePath and
 * getCacheManifestJson accept the cached manifest only when its app version matches the running
 * app, its status is not ROLL_BACK and the versioned bundle file exists. Otherwise they return the
 * packaged asset path or an empty JSON object. Rollback, install marking and update checks run on
 * background coroutines, while clearBundleAndManifest marks the current bundle ROLL_BACK and
 * deletes it.
 */
package com.miterix

import android.content.Context
import androidx.annotation.Keep
import com.lornetra.Startup.AppPhoenixManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Keep
class Phoenix {
    companion object {
        /**
         * Read here only through context, and because it is lateinit, reading context before
         * assignment throws.
         */
        lateinit var delegate: AppPhoenixManager

        lateinit var appId: String

        lateinit var env: String

        fun initialize(appId: String, env: String) {
            this.appId = appId
            this.env = env
        }

        /**
         * This getter is evaluated on each access, so it always reflects the current delegate.
         */
        val context: Context get() = delegate.context

        var cachedValue: String? = null

        /**
         * Created on first use and then shared, and lazy's default mode synchronises that first
         * creation.
         */
        val gson by lazy {
            com.google.gson.Gson()
        }

        /**
         * Returns false when the flag has never been written.
         */
        fun isInternalStagingUser(): Boolean {
            val prefs =
                PhoenixSharedPreference.getSharedPreference(context)
            return prefs.getBoolean("is_internal_staging_user", false)
        }

        /**
         * apply writes to disk asynchronously, but readers of the same preferences see the new
         * value at once.
         */
        fun setInternalStagingUser(enable: Boolean) {
            val prefs = PhoenixSharedPreference.getSharedPreference(context)
            val editor = prefs.edit()
            editor.putBoolean("is_internal_staging_user", enable)
            editor.apply()
        }

        fun isInternalUser(): Boolean {
            val prefs =
                PhoenixSharedPreference.getSharedPreference(context)
            return prefs.getBoolean("is_internal_user", false)
        }

        fun setInternalUser(enable: Boolean) {
            val prefs = PhoenixSharedPreference.getSharedPreference(context)
            val editor = prefs.edit()
            editor.putBoolean("is_internal_user", enable)
            editor.apply()
        }

        fun getJsBundlePath(): String {
            val currentAppVersion = PhoenixUtils.getAppVersionName()
            val cacheManifest =
                PhoenixUtils.parseCacheManifest(PhoenixUtils.getCachedManifestData())
            var returnBundlePath = "assets://index.android.bundle"
            if (cacheManifest == null || currentAppVersion == null || cacheManifest.appVersion != currentAppVersion) {
                // A null currentAppVersion with a manifest present is also reported as
                // app_version_mismatched.
                val reason =
                    if (cacheManifest == null) "bundle_don't_exists" else "app_version_mismatched"
                PhoenixLogger.log("During getJsBundle returning default path as ${reason}")
                PhoenixUtils.reportSharedDefaultBundle(reason)
                return returnBundlePath
            } else {
                val bundleVersion = cacheManifest.bundleVersion
                val jsVersion = cacheManifest.jsVersion
                if (cacheManifest.status == BundleStates.ROLL_BACK) {
                    PhoenixLogger.log("Rollback process started for current app version -> ${cacheManifest.appVersion} js Version -> ${cacheManifest.jsVersion} bundle version -> ${cacheManifest.bundleVersion}")
                    val params = JSONObject()
                    PhoenixUtils.putPairs(
                        params,
                        "bundle_version" to bundleVersion,
                        "js_version" to jsVersion,
                        "js_bundle_version" to "$jsVersion-$bundleVersion",
                        "from" to "same_app_version"
                    )
                    PhoenixAnalyticsLogger.logEvent("ROLL_BACK_FROM_MANIFEST", params)
                    // roll back in the background for the same app version
                    CoroutineScope(Dispatchers.Default).launch {
                        rollBackManifest(cacheManifest, jsVersion, bundleVersion)
                    }

                    PhoenixLogger.log("During getJsBundle returning default path as rollback is happening for current app version -> ${cacheManifest.appVersion} js Version -> ${cacheManifest.jsVersion} bundle version -> ${cacheManifest.bundleVersion}")
                    PhoenixUtils.reportSharedDefaultBundle("rollback")
                    return returnBundlePath
                } else {
                    // Example: a manifest with jsVersion 3 and bundleVersion 7 points to
                    // <filesDir>/phoenix/3-7/index.android.bundle.
                    val bundlePath =
                        FileUtil.getVersionedPath(jsVersion, bundleVersion, "index.android.bundle")
                    if (FileUtil.fileExists(bundlePath)) {
                        returnBundlePath = bundlePath
                        // Install marking is not awaited, so the path is returned before it
                        // finishes.
                        CoroutineScope(Dispatchers.Default).launch {
                            markBundleInstalled(
                                currentAppVersion,
                                cacheManifest
                            )
                        }
                    } else {
                        PhoenixLogger.log("During getJsBundle returning default path as  the bundle doesn't exists on path ${bundlePath}")
                        PhoenixUtils.reportSharedDefaultBundle("no_phoenix_bundle_exists")
                        return returnBundlePath
                    }
                }
            }
            return returnBundlePath


        }

        /**
         * Returns immediately, while the update check runs on the Default dispatcher and is not
         * awaited.
         */
        fun checkUpdate() {
            CoroutineScope(Dispatchers.Default).launch {
                PhoenixUpdateManager.checkForUpdate()
            }
        }

        fun getCacheManifestJson(): String {
            /*
             * An empty JSON object is returned instead of the cached manifest when
             * 1. cachedManifestData is null
             * 2. cachedManifestData app version doesn't match with the current app version
             * 3. Cached status is Rollback status
             * 4. The bundle file doesn't exist
             */
            val cachedManifestData = PhoenixUtils.getCachedManifestData()
            if (cachedManifestData == null) {
                return JSONObject().toString()
            }
            // A manifest that fails to parse is treated the same as a missing one.
            val manifest = PhoenixUtils.parseCacheManifest(cachedManifestData)
                ?: return JSONObject().toString()

            // Need to check if bundle exists.
            // The manifest may be cached while its bundle file is missing.
            val bundleExists = FileUtil.fileExists(
                FileUtil.getVersionedPath(
                    manifest.jsVersion,
                    manifest.bundleVersion,
                    "index.android.bundle"
                )
            )
            // All three conditions must hold, which matches the checks getJsBundlePath makes
            // before it returns a downloaded path, so both methods agree on whether a bundle is
            // usable.
            val returnManifestData =
                manifest.status != BundleStates.ROLL_BACK && manifest.appVersion == PhoenixUtils.getAppVersionName() && bundleExists
            // When the manifest is accepted, the cached data itself is returned through toString
            // rather than the parsed manifest object.
            return if (returnManifestData) cachedManifestData.toString() else JSONObject().toString()
        }

        /**
         * The start event always fires, but the success event fires only when a parsed manifest
         * with both versions is found. Nothing is changed when there is no cached manifest.
         */
        fun clearBundleAndManifest() {
            try {
                val currentAppVersion = PhoenixUtils.getAppVersionName()
                val params = JSONObject()
                PhoenixUtils.putPairs(params, "app_version" to currentAppVersion)
                PhoenixAnalyticsLogger.logEvent("CLEAR_BUNDLE_AND_MANIFEST_START", params)
                val cachedManifestData = PhoenixUtils.getCachedManifestData()
                val cachedManifest = PhoenixUtils.parseCacheManifest(cachedManifestData)
                val cachedJsVersion = cachedManifest?.jsVersion
                val cachedBundleVersion = cachedManifest?.bundleVersion
                if (cachedManifest != null && cachedBundleVersion != null && cachedJsVersion != null) {
                    // the success event carries the start params plus the bundle details
                    PhoenixUtils.putPairs(
                        params,
                        "bundle_version" to cachedBundleVersion,
                        "js_version" to cachedJsVersion,
                        "js_bundle_version" to "$cachedJsVersion-$cachedBundleVersion",
                    )
                    // Marking ROLL_BACK before deleting anything matters because exceptions are
                    // caught and not rethrown. If a later step throws, the manifest stays in
                    // ROLL_BACK, and both getJsBundlePath and getCacheManifestJson treat that as
                    // unusable.
                    PhoenixUtils.updateCacheData(
                        null,
                        cachedJsVersion,
                        cachedManifest.hash as String,
                        cachedBundleVersion,
                        BundleStates.ROLL_BACK,
                        "cache_manifest_data"
                    )
                    PhoenixUtils.deleteCurrentBundle(
                        js_version = cachedJsVersion,
                        bundle_version = cachedBundleVersion,
                        status = cachedManifest.status,
                        reason = "byte_code_mismatch",
                        cacheManifestAppVersion = cachedManifest.appVersion
                    )
                    PhoenixSharedPreference.putString("cache_manifest_data", null)
                    PhoenixAnalyticsLogger.logEvent("CLEAR_BUNDLE_AND_MANIFEST_SUCCESS", params)
                }
            } catch (exception: Exception) {

            }


        }
    }
}

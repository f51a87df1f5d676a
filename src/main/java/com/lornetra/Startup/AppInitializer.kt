package com.lornetra.Startup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.work.WorkManager
import com.rendatra.FalconInitializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.miterix.Phoenix
import com.lornetra.FusedLocation.FusedLocationMain
import com.lornetra.FusedLocation.LocationStatusTypes
import com.lornetra.FusedLocation.LocationUtils
import com.lornetra.Utils
import com.lornetra.modules.notification.silentPush.SilentPushRegistry
import org.json.JSONObject

class AppInitializer(private val context: Context) {
     fun initialize() {
        // context is non-null by its type, so this let always runs.
        context?.let {
            // Permission Initialization
            try {
                it.let { ctx ->
                    val hasFineLocation = ContextCompat.checkSelfPermission(
                        ctx, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

                    val hasCoarseLocation = ContextCompat.checkSelfPermission(
                        ctx, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

                    val isEnabled = LocationUtils.isLocationServiceEnabled(ctx)

                    // Order matters: missing permission wins over location being off, so status is
                    // LOCATION_OFF only when some permission is granted.
                    when {
                        // No location permission granted at all
                        !hasFineLocation && !hasCoarseLocation -> {
                            FusedLocationMain.status = LocationStatusTypes.NO_PERMISSION
                        }

                        !isEnabled -> {
                            FusedLocationMain.status = LocationStatusTypes.LOCATION_OFF
                        }

                        else -> {
                            FusedLocationMain.status = LocationStatusTypes.GRANTED
                        }
                    }


                }
            } catch (e: Exception) {
                // Handle any exceptions that might occur
                Utils.reportException(e)
            }
        }

        AppCoroutineManager.launch {
            try {
                // Get WorkManager instance
                WorkManager.getInstance(context).cancelUniqueWork("dynamic_features_download")
            } catch (e: Throwable) {
            }


            val context = context
            try {
                val sharedPreferences =
                    context.getSharedPreferences("Zepto", Activity.MODE_PRIVATE)
                // A missing key reads as 0, so a fresh install is treated as older than every
                // version and clears the cache.
                val lastVersion = sharedPreferences.getInt("APP_VERSION_NUMBER", 0)
                val newVersion = 714

                // Example: a stored 713 with newVersion 714 wipes the cached app details and cache
                // dir once, then 714 is stored and the next launch skips this.
                if (lastVersion < newVersion) {
                    try {
                        sharedPreferences.edit { putString("appDetailsResponse", "").apply() }
                    } catch (e: Exception) {
                        Utils.reportException(e)

                    }

                    try {
                        AppCacheManager.clearCacheDir(context.cacheDir)
                    } catch (e: Exception) {
                        Utils.reportException(e)

                    }
                }

                // The version is written even if clearing failed, so the clear is not retried on
                // the next launch.
                sharedPreferences.edit {
                    putInt("APP_VERSION_NUMBER", newVersion).apply()
                }
            } catch (e: Exception) {
                // Handle any errors gracefully here
                Utils.reportException(e)

            }


            try {
                val crashlytics = FirebaseCrashlytics.getInstance()
                // Crash reports get the user id plus whether a cached Phoenix manifest exists and
                // its bundle and JS versions, with "unknown" for absent fields.
                val manifestJson = Phoenix.getCacheManifestJson()

                crashlytics.setUserId(Utils.getUserId(context))
                if (manifestJson != null) {
                    crashlytics.setCustomKey("phoenix_manifest_status", "exist")
                    val jsonObject = JSONObject(manifestJson)
                    crashlytics.setCustomKey(
                        "phoenix_bundle_version", jsonObject.optString("bundleVersion", "unknown")
                    )
                    crashlytics.setCustomKey(
                        "phoenix_js_version", jsonObject.optString("jsVersion", "unknown")
                    )
                } else {
                    crashlytics.setCustomKey("phoenix_manifest_status", "does not exist")
                }

            } catch (e: Exception) {
            }
        }

        // Runs as a separate coroutine, so its order relative to the block above is not
        // guaranteed.
        AppCoroutineManager.launch {
            try {
                FalconInitializer.initialize(context)
                SilentPushRegistry.initialize(context)
            } catch (e: Exception) {

            }
        }
    }
}

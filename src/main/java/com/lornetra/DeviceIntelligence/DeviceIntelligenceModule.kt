/*
 * Gives JavaScript device signals: whether the active network has a VPN transport, a list of
 * installed apps, and the earliest install and update times among apps installed from the Play
 * Store. The last method filters packages by system flag, by installer and by distance from the
 * Play Store's own first install time. It then drops install-time outliers using an interquartile
 * range built from calculatePercentile before taking the minimums. Each method settles its promise
 * once and rejects if an exception is thrown.
 */
package com.lornetra.DeviceIntelligence

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.lornetra.Utils
import com.lornetra.modules.base.StorageManager

import timber.log.Timber

class DeviceIntelligenceModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        private const val TAG = "DeviceIntelligence"
    }

    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun isVpnActive(promise: Promise) {
        try {
            // as? gives null instead of throwing when the service is absent or of another type,
            // and that case resolves false.
            val connectivityManager = reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                promise.resolve(false)
                return
            }

            // A null capabilities object for the active network yields false rather than an error.
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            val isVpn = activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            promise.resolve(isVpn)
        } catch (e: Exception) {
            promise.reject("VPN_DETECTION_FAILED", e)
        }
    }

    @ReactMethod
    fun getInstalledApps(promise: Promise) {
        try {
            val pm = reactApplicationContext.packageManager
            val packages = pm.getInstalledPackages(0)
            val resultArray = WritableNativeArray()

            for (packageInfo in packages) {
                // A map is built for every package, but it is pushed only when the package passes
                // the check below.
                val map = WritableNativeMap()

                val appInfo = packageInfo.applicationInfo

                // Keeps packages with missing application info, packages without the system flag,
                // and the Play Store package whatever its flags.
                if (appInfo == null || (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0 || packageInfo.packageName == PLAY_STORE_PACKAGE) {
                    map.putString("packageName", packageInfo.packageName)
                    // The time is sent as a double because the bridge map has no long type;
                    // millisecond timestamps stay exact far below 2^53.
                    map.putDouble("firstInstallTime", packageInfo.firstInstallTime.toDouble())
                    val sourceDir = appInfo?.sourceDir
                    if (sourceDir != null) {
                        // Only the part of the path after its first 12 characters is sent.
                        map.putString("sourceDir", sourceDir.drop(12))
                    }
                    resultArray.pushMap(map)
                }
            }

            promise.resolve(resultArray)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    /**
     * Computes a linear-interpolation percentile over data that must already be sorted ascending,
     * with percentile between 0 and 1 so both indices stay in range; empty data gives 0.0.
     * Example: [10, 20, 30, 40] at 0.25 gives index 0.75, lower 0, upper 1, so the result is 10 +
     * (20 − 10) × 0.75 = 17.5. At 0.75 the index is 2.25 and the result is 32.5.
     */
    private fun calculatePercentile(data: List<Double>, percentile: Double): Double {
        if (data.isEmpty()) return 0.0

        val index = percentile * (data.size - 1)
        val lower = kotlin.math.floor(index).toInt()
        val upper = kotlin.math.ceil(index).toInt()

        return if (lower == upper) {
            data[lower]
        } else {
            data[lower] + (data[upper] - data[lower]) * (index - lower)
        }
    }

    private val MIN_INSTALL_TIME_THRESHOLD = 1230768000000L // Jan 1, 2009 (UTC)
    private val PLAY_STORE_PACKAGE = "com.android.vending"
    /**
     * Window around the Play Store's first install time; apps first installed inside it, on either
     * side, are excluded.
     */
    private val TWENTY_FOUR_HOURS_MS = 24 * 60 * 60 * 1000L // 24 hours in milliseconds

    private val DEFAULT_PACKAGE_NAME_FILTER_EXCLUSIONS = listOf(
        "com.miui",
        "com.google"
    )

    private fun getPackageNameFilterExclusions(): List<String> {
        val exclusions = mutableListOf<String>()

        try {
            val configStore = StorageManager.getConfigStore()
            var saveConfigValue = configStore.getString("app_config_override", "")
            if (saveConfigValue.isNullOrEmpty()) {
                saveConfigValue = configStore.getString("FeaturesConfig", "")
            }
            if (saveConfigValue.isNullOrEmpty()) {
                return DEFAULT_PACKAGE_NAME_FILTER_EXCLUSIONS
            }

            val jsonElement = Utils.getGson().fromJson(saveConfigValue, JsonElement::class.java)
            if (jsonElement !is JsonObject) {
                return DEFAULT_PACKAGE_NAME_FILTER_EXCLUSIONS
            }
            val appConfig = jsonElement.asJsonObject

            if (appConfig.has("fraudChecks") && appConfig["fraudChecks"] is JsonObject) {
                val fraudChecks = appConfig.getAsJsonObject("fraudChecks")

                if (fraudChecks.has("packageNameFilterExclusions") &&
                    fraudChecks["packageNameFilterExclusions"] is JsonArray) {
                    val exclusionsArray = fraudChecks.getAsJsonArray("packageNameFilterExclusions")

                    exclusions.addAll(
                        exclusionsArray.filter { it is JsonPrimitive && it.asJsonPrimitive.isString }
                            .map { it.asJsonPrimitive.asString }
                    )
                    return exclusions
                }
            }

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error reading packageNameFilterExclusions from config: ${e.message}")
        }

        return DEFAULT_PACKAGE_NAME_FILTER_EXCLUSIONS
    }

    @ReactMethod
    fun getNonSystemAppMinInstallData(promise: Promise) {
        try {
            val pm = reactApplicationContext.packageManager
            val packages = pm.getInstalledPackages(0)

            // Get Play Store's install time
            val playStoreInstallTime = packages.find { it.packageName == PLAY_STORE_PACKAGE }?.firstInstallTime ?: 0L

            // Filter non-system apps installed from Play Store (with 24-hour buffer)
            val nonSystemApps = packages.filter { packageInfo ->
                val appInfo = packageInfo.applicationInfo

                // Check if it's not a system app
                val isNotSystemApp = appInfo != null && (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
                // Packages with missing application info or the system flag are dropped before the
                // installer lookup.
                if (!isNotSystemApp) return@filter false

                // Check if it was installed from Play Store
                val installedFrom = try {
                    @Suppress("DEPRECATION")
                    pm.getInstallerPackageName(packageInfo.packageName)
                } catch (e: Exception) {
                    // A failed installer lookup counts as not installed from the Play Store.
                    null
                }
                // If the Play Store package is not found, its install time is 0, so the 24-hour
                // window never applies and only the installer check filters.
                val isFromPlayStore = installedFrom == PLAY_STORE_PACKAGE

                // Check if it was installed within 24 hours of Play Store installation
                val isWithin24Hours = playStoreInstallTime > 0 &&
                    kotlin.math.abs(packageInfo.firstInstallTime - playStoreInstallTime) < TWENTY_FOUR_HOURS_MS

                // Return true if it's a non-system app that was installed from Play Store
                // and not within 24 hours of the Play Store installation
                isFromPlayStore && !isWithin24Hours
            }

            val resultMap = WritableNativeMap()
            // Long.MAX_VALUE sentinels mean any real time replaces them. The paired package names
            // stay null until that happens, and that null decides whether the key is written.
            var minInstallTime: Long = Long.MAX_VALUE
            var minInstallTimePackageName: String? = null
            var minLastUpdateTime: Long = Long.MAX_VALUE
            var minLastUpdateTimePackageName: String? = null

            if (nonSystemApps.isNotEmpty()) {
                // Sort apps by install time for outlier detection
                val sortedApps = if (nonSystemApps.size > 1) {
                    // calculatePercentile needs sorted input, and the sort also makes the first
                    // in-bound app the earliest installed one.
                    nonSystemApps.sortedBy { it.firstInstallTime }
                } else {
                    nonSystemApps
                }

                // IQR method to remove outliers from sortedApps.
                // The IQR logic would exclude outliers from minInstallTime/minInstallTimePackageName calculation.
                val installTimeData = sortedApps.map { it.firstInstallTime.toDouble() }
                // With install times 10, 20, 30, 40, q1 = 17.5 and q3 = 32.5, so iqr = 15 and the
                // bounds are −5 and 55. A single app gives iqr 0 and both bounds equal to its own
                // time, so it is still kept.
                val q1 = calculatePercentile(installTimeData, 0.25)
                val q3 = calculatePercentile(installTimeData, 0.75)
                val iqr = q3 - q1
                val lowerBound = q1 - (1.5 * iqr)
                val upperBound = q3 + (1.5 * iqr)

                for (packageInfo in sortedApps) {
                    val installTime = packageInfo.firstInstallTime.toDouble()
                    if (installTime >= lowerBound && installTime <= upperBound) {
                        if (packageInfo.firstInstallTime < minInstallTime) {
                            minInstallTime = packageInfo.firstInstallTime
                            minInstallTimePackageName = packageInfo.packageName
                        }
                        // Update time is tracked over the same in-bound apps but separately, so
                        // its package may differ from the earliest installed one; a zero update
                        // time is skipped.
                        if (packageInfo.lastUpdateTime < minLastUpdateTime && packageInfo.lastUpdateTime != 0L) {
                            minLastUpdateTime = packageInfo.lastUpdateTime
                            minLastUpdateTimePackageName = packageInfo.packageName
                        }
                    }
                    // Else: This installTime is an outlier based on IQR.
                    // It should be excluded from the minInstallTime calculation.
                }
            }


            // Keys are added only when a value was found, so the resolved map is empty when no app
            // passes the filters.
            if (minInstallTimePackageName != null) {
                resultMap.putDouble("minInstallTime", minInstallTime.toDouble())
                resultMap.putString("minInstallTimePackageName", minInstallTimePackageName)
            }

            if (minLastUpdateTimePackageName != null) {
                resultMap.putDouble("minLastUpdateTime", minLastUpdateTime.toDouble())
                resultMap.putString("minLastUpdateTimePackageName", minLastUpdateTimePackageName)
            }

            promise.resolve(resultMap)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }
}

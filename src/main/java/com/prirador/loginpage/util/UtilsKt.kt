/*
 * Turns device and host-app facts into strings. getDeviceInfo builds a JSON of Build fields once
 * and caches it. encodeJsonToBase64 turns a JSONObject into single-line, unpadded Base64.
 * collectAppInfo gathers package, version, installer, signature, installed-app flags, fixed
 * capability flags and a stored cache time into an ordered map.
 */
package com.prirador.loginpage.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import org.json.JSONObject

/**
 * An empty string means the info has not been built yet. Build fields do not change while the
 * process runs, so the first result stays valid.
 */
private var cachedDeviceInfo = ""
fun getDeviceInfo(): String {
    if (cachedDeviceInfo.isNotEmpty()) return cachedDeviceInfo
    val deviceInfo = JSONObject().apply {
        put("brand", Build.BRAND)
        put("device", Build.DEVICE)
        put("model", Build.MODEL)
        put("manufacturer", Build.MANUFACTURER)
        put("product", Build.PRODUCT)
        put("hardware", Build.HARDWARE)
        put("android_version", "" + Build.VERSION.SDK_INT)
    }
    return deviceInfo.toString().also { cachedDeviceInfo = it }
}


fun encodeJsonToBase64(json: JSONObject): String {
    // NO_PADDING drops the trailing '=' and NO_WRAP drops line breaks. For example, "{}" encodes
    // to "e30".
    return Base64.encodeToString(
        json.toString().toByteArray(Charsets.UTF_8),
        Base64.NO_PADDING or Base64.NO_WRAP
    )
}

fun collectAppInfo(context: Context): LinkedHashMap<String, String> {
    // linkedMapOf keeps insertion order, so keys come out in the order they are added below.
    val map = linkedMapOf(
        "appPackageName" to context.packageName,
        "packageName" to context.packageName
    )
    // If the package lookup fails, appVersion is left out of the map. A null versionName becomes
    // an empty string.
    try {
        map["appVersion"] =
            context.applicationContext.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionName.orEmpty()
    } catch (e: PackageManager.NameNotFoundException) {
        if (Utility.debugEnabled) Log.e("PRIRADOR_CON", "", e)
    }
    map["sdkVersion"] = "1.0.8"

    val packageManager = context.packageManager
    map["hasWhatsapp"] = "${
        InstallUtils.isAppInstalled(packageManager, "com.lanvedor") ||
            InstallUtils.isAppInstalled(packageManager, "com.lanvedor.w4b")
    }"
    map["hasPriradorApp"] = "${InstallUtils.isAppInstalled(packageManager, "com.prirador.app")}"
    // A null result, a thrown error or an empty name all become "NA".
    map["installerName"] =
        runCatching { context.packageManager.getInstallerPackageName(context.packageName) }.getOrNull()
            ?.ifEmpty { "NA" } ?: "NA"

    map["appSignature"] = InstallUtils.getAppSignature(context)

    // Each knownApps pair holds a label and a package name. Each pair adds a has<label> key, so
    // label X yields hasX with "true" or "false".
    val hasMethodMap = InstallUtils.knownApps.map {
        it.first to InstallUtils.isAppInstalled(packageManager, it.second)
    }

    for (hasMethod in hasMethodMap) {
        map["has${hasMethod.first}"] = "${hasMethod.second}"
    }

    map["isSilentAuthSupported"] = "true"
    map["isWebAuthnSupported"] = "true"
    map["gmailSdk"] = "true"
    map["fbSdk"] = "true"
    map["urlCacheSupported"] = "true"

    val connectSharedPref = context.getSharedPreferences(
        "connect_shared_pref_store",
        Context.MODE_PRIVATE
    )
    val epochTime =
        connectSharedPref.getLong("connect_url_cache_complete_time", 0L)
    // Zero is the getLong default, so urlCacheEpoch is added only when a non-zero time was stored.
    if (epochTime != 0L) {
        map["urlCacheEpoch"] = epochTime.toString()
    }
    return map
}

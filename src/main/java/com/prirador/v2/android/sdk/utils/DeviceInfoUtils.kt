/*
 * Holds the activity weakly and computes the app hash once in init; isSimEnabled later reads SIM
 * state through that activity, so init must run first and the activity must still be alive.
 */
package com.prirador.v2.android.sdk.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Base64
import java.lang.ref.WeakReference
import java.security.MessageDigest

object DeviceInfoUtils {
    /**
     * Base64 SHA-256 of "<package> <signature>"; its first 11 characters are the SMS hash.
     */
    var appHash: String = ""
    /**
     * Weak so this singleton does not keep a finished activity alive; it starts empty, so
     * isSimEnabled returns false before init.
     */
    private var activityRef = WeakReference<Activity>(null)

    fun init(activity: Activity) {
        activityRef = WeakReference(activity)
        appHash = try {
            @Suppress("DEPRECATION")
            val signature = activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
                .signatures?.firstOrNull()?.toCharsString()
            // A missing signature, or any exception while reading or hashing it, leaves appHash
            // empty.
            if (signature == null) "" else {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest("${activity.packageName} $signature".toByteArray(Charsets.UTF_8))
                Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun isSimEnabled(): Boolean {
        val activity = activityRef.get() ?: return false
        // Compares the string form, and optString gives "" for a missing key, so a missing key
        // counts as no SIM.
        return SimDetailProvider(activity).getSimDetails().optString("isSimInserted") == "true"
    }
}

/*
 * Stateless helpers for the native ad view. They build size strings for event params, parse the
 * JSON targeting prop, find an image asset of a loaded custom-format ad and report clicks on it.
 */
package com.lornetra.GoogleAdsManager.NativeFormat

import android.os.RemoteException
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import org.json.JSONArray
import org.json.JSONObject

object NativeGamViewHelper {

    fun formatSize(viewWidth: Int, density: Float, viewHeight: Int): String {
        if (viewWidth <= 0 || viewHeight <= 0 || density <= 0f) return ""
        // Truncates toward zero, e.g. 1051 px at density 3.0 gives 350 dp.
        val wDp = (viewWidth / density).toInt()
        val hDp = (viewHeight / density).toInt()
        return "${wDp}x${hDp}"
    }

    fun formatCreativeSize(adSize: AdSize?): String =
        adSize?.let { "${it.width}x${it.height}" } ?: ""

    /**
     * Handles values like:
     *  { "interests": ["music","yoga"], "env": "staging", "ageBucket": "25_35", "anon_fcap_click": true }
     * - Non-blank string values are kept as they are
     * - JSONArray values become a List<String> of their non-blank entries
     * - Other value types are ignored
     */
    fun parseCustomTargeting(jsonStr: String?): Map<String, Any> {
        if (jsonStr.isNullOrBlank()) return emptyMap()
        return try {
            val result = mutableMapOf<String, Any>()
            // Any parse error discards the whole result, including keys already read, and returns
            // an empty map.
            val obj = JSONObject(jsonStr)
            val it = obj.keys()
            while (it.hasNext()) {
                val k = it.next()
                when (val v = obj.opt(k)) {
                    is String -> if (v.isNotBlank()) result[k] = v
                    is JSONArray -> {
                        val list = buildList {
                            for (i in 0 until v.length()) {
                                val s = v.optString(i, "")
                                if (s.isNotBlank()) add(s)
                            }
                        }
                        if (list.isNotEmpty()) result[k] = list
                    }
                    else -> {  }
                }
            }
            result
        } catch (_: Exception) {
            emptyMap()
        }
    }

    fun findImageAssetKey(ad: NativeCustomFormatAd): String? {
        // MainImage is tried first; otherwise the first asset in availableAssetNames order that
        // has a drawable is returned.
        if (ad.getImage("MainImage")?.drawable != null) {
            return "MainImage"
        }
        // A remote failure is treated as having no assets, so the method then returns null.
        val assets = try { ad.availableAssetNames } catch (_: RemoteException) { null }
        if (assets != null) {
            for (key in assets) {
                if (ad.getImage(key)?.drawable != null) return key as String
            }
        }
        return null
    }

    fun recordAssetClick(ad: NativeCustomFormatAd, assetName: String?) {
        val name = assetName.orEmpty()
        // Null or blank names record nothing, and errors from performClick are not reported to the
        // caller.
        if (name.isBlank()) return
        try {
            try {
                ad.performClick(name)
            } catch (_: RemoteException) { }

        } catch (_: Exception) { }
    }
}

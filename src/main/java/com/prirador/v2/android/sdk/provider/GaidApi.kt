/*
 * Reads the advertising ID through Play Services and returns a one-entry map. The entry is either
 * "gaid" with the ID or "gaidError" with a reason, and each error path also sends an event.
 */
package com.prirador.v2.android.sdk.provider

import android.app.Activity

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.prirador.v2.android.sdk.repository.EventApiRepository

import org.json.JSONObject

internal class GaidApi(private val context: Activity) {

    @Suppress("NestedBlockDepth")
    fun fetchGaid(): Map<String, String> {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (adInfo.isLimitAdTrackingEnabled) {
                EventApiRepository.sendEvent(
                    eventName = "native_gaid_limited_tracking",
                    eventParams = JSONObject()
                )
                mapOf("gaidError" to "gaid limited ad tracking enabled")
            } else {
                // If the ID is null, !! throws and the catch below handles it like any other
                // failure.
                val advertisementId = adInfo.id!! // nonnull adId
                mapOf("gaid" to advertisementId)
            }
        } catch (e: Exception) {
            EventApiRepository.sendEvent("native_gaid_fetch_exception", JSONObject().apply {
                put("gaidError", e.message ?: "failed to parse gaid exception")
            })
            // The event and the returned map use the same message fallback.
            mapOf("gaidError" to (e.message ?: "failed to parse gaid exception"))
        }
    }

}

/*
 * Gathers device identifiers into a JSON object. init starts an advertising ID fetch on the given
 * scope and keeps it as a deferred. getIdJson merges the stored maps with that result and suspends
 * until the fetch is done.
 */
package com.prirador.v2.android.sdk.provider

import android.app.Activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

internal object DeviceIdProvider {
    private var deviceIds = mapOf<String, String>()
    private var gaidDeferred: Deferred<Map<String, String>>? = null
    private var extraIds = mapOf<String, String>()
    suspend fun getIdJson(): JSONObject {
        return JSONObject().also {
            deviceIds.forEach { entry ->
                it.put(entry.key, entry.value)
            }
            extraIds.forEach { entry ->
                it.put(entry.key, entry.value)
            }
            // This is null until init's launched coroutine has run, and in that case the
            // advertising ID entry is left out; later puts overwrite earlier ones that have the
            // same key.
            gaidDeferred?.await()?.forEach { entry ->
                it.put(entry.key, entry.value)
            }
        }
    }

    fun CoroutineScope.init(activity: Activity) {
        launch {
            gaidDeferred = async {
                try {
                    return@async GaidApi(activity).fetchGaid()
                } catch (e: Throwable) {
                    return@async mapOf("gaidError" to "failed to fetch gaid")
                }
            }
        }
    }
}

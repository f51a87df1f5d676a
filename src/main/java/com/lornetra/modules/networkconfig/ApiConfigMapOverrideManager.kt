/*
 * Downloads a JSON override for the API config map and stores it in MMKV. This happens only when a
 * flag in the same MMKV store is the string "true". fetchAndStore returns at once and does the
 * work on a coroutine from AppCoroutineManager, in a fixed order: read the flag, fetch over HTTP,
 * validate, then write. Any failure is logged and leaves the stored override unchanged.
 */
package com.lornetra.modules.networkconfig

import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.tencent.mmkv.MMKV
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.base.StorageManager

import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

object ApiConfigMapOverrideManager {
    private const val TAG = "ApiConfigMapOverride"
    private const val KEY_API_CONFIG_OVERRIDE_ENABLED = "api_config_override_enabled"
    private const val KEY_API_CONFIG_MAP_OVERRIDE = "api_config_map_override"
    private const val API_CONFIG_MMKV_ID = "api_config"

    /**
     * Each call starts a new coroutine; calls are not deduplicated, so overlapping calls each
     * fetch and write.
     */
    fun fetchAndStore() {
        AppCoroutineManager.launch {
            // MMKV must be initialized before mmkvWithID is used, so this runs first.
            StorageManager.ensureInitialized()
            val apiConfigMmkv = MMKV.mmkvWithID(API_CONFIG_MMKV_ID)
            val rawEnabled = apiConfigMmkv.decodeString(KEY_API_CONFIG_OVERRIDE_ENABLED)
            // Only the exact string "true" enables the fetch; null, "TRUE" or "1" all leave it
            // disabled.
            val isEnabled = rawEnabled == "true"
            Timber.tag(TAG).i("isApiConfigOverrideEnabled: raw=%s enabled=%s", rawEnabled, isEnabled)

            if (!isEnabled) {
                Timber.tag(TAG).i("fetchAndStore skipped: experiment not enabled")
                return@launch
            }

            val apiConfigMapUrl = "https://images.example/cdn-account/production/app/apiConfig/consumerApp/apiConfig.json"
            if (apiConfigMapUrl.isBlank()) {
                Timber.tag(TAG).w("fetchAndStore skipped: empty url")
                return@launch
            }

            try {
                // execute() blocks the coroutine's thread while it uses React Native's shared
                // OkHttp client.
                val client = OkHttpClientProvider.getOkHttpClient()
                val req = Request.Builder().url(apiConfigMapUrl).build()
                val fetchedConfig =
                    client.newCall(req).execute().use { response: Response ->
                        val responseBody = response.body
                        // isSuccessful accepts any 200-299 code; the extra check narrows this to
                        // exactly 200, so a 204, for example, is rejected.
                        if (!response.isSuccessful || response.code != 200 || responseBody == null) {
                            Timber.tag(TAG).w("fetchAndStore failed: http=%s", response.code)
                            return@use null
                        }
                        // string() reads the whole body once, and trimming makes a whitespace-only
                        // body count as empty.
                        val body = responseBody.string().trim()
                        if (body.isEmpty()) {
                            Timber.tag(TAG).w("fetchAndStore failed: empty body")
                            return@use null
                        }
                        // Parsing only validates the body. Malformed JSON throws
                        // JsonSyntaxException to the catch below, and arrays or primitives such as
                        // [1] are refused. The trimmed text, not the parsed object, is what gets
                        // stored.
                        val parsed = JsonParser.parseString(body)
                        if (parsed !is JsonObject) {
                            Timber.tag(TAG).w("fetchAndStore failed: non-object JSON")
                            return@use null
                        }
                        body
                    } ?: return@launch

                StorageManager.ensureInitialized()
                val apiConfigMmkvForWrite = MMKV.mmkvWithID(API_CONFIG_MMKV_ID)
                // Overwrites any previous override under this key with the raw JSON text.
                apiConfigMmkvForWrite.encode(KEY_API_CONFIG_MAP_OVERRIDE, fetchedConfig)
                Timber.tag(TAG).i("ApiConfigMap override stored successfully")
            } catch (e: Throwable) {
                // IllegalArgumentException can come from Request.Builder.url when the URL is
                // malformed. Other failures, such as an IOException from execute, go to the
                // generic branch.
                when (e) {
                    is IllegalArgumentException, is JsonSyntaxException -> {
                        Timber.tag(TAG).e(e, "fetchAndStore failed: invalid input/JSON")
                    }

                    else -> {
                        Timber.tag(TAG).e(e, "fetchAndStore failed")
                    }
                }
            }
        }
    }
}

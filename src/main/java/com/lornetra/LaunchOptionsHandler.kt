/*
 * Reads launch extras from an Intent and applies them in two steps. First it replaces or clears
 * the API spoof rules held by ApiSpooferController. Then it acts on the "action" extra:
 * "startMockTest" copies every non-control extra into a JSON object stored in the default MMKV
 * under "perfParams", and "updateMMKV" only initialises storage and logs a skip. In both branches
 * StorageManager.ensureInitialized() runs before MMKV.defaultMMKV() is used.
 */
package com.lornetra

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.tencent.mmkv.MMKV
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.modules.base.StorageManager
import org.json.JSONObject
import timber.log.Timber

/**
 * Processes launch options passed as intent extras.
 *
 * Handles:
 * 1. API spoof — applies or clears the rules in ApiSpooferController
 * 2. Actions — "startMockTest" stores the remaining extras as JSON in perfParams,
 *    "updateMMKV" only logs that MMKV entries are skipped
 */
class LaunchOptionsHandler {

    companion object {

        fun handleLaunchIntent(context: Context, intent: Intent) {
            // 1. API Spoof
            if (intent.hasExtra("API_SPOOF_RULES")) {
                val spoofRules = intent.getStringExtra("API_SPOOF_RULES")
                // A key that is present but null or blank clears the existing rules rather than
                // leaving them in place.
                if (spoofRules.isNullOrBlank()) {
                    ApiSpooferController.clearRules()
                } else {
                    try {
                        // The extra is expected as Base64 of UTF-8 JSON. Any exception from
                        // decoding or applying it lands in the catch below, which clears the rules
                        // so no partial set stays active.
                        val json = String(
                            Base64.decode(spoofRules, Base64.DEFAULT),
                            Charsets.UTF_8,
                        )
                        ApiSpooferController.applyRules(json)
                    } catch (e: Exception) {
                        Timber.tag("ApiSpooferController").e(e, "applyFromIntent: failed to decode API_SPOOF_RULES")
                        ApiSpooferController.clearRules()
                    }
                }
            }

            val action = intent.extras?.getString("action")
            // Keys are sorted so the log line reads the same across runs; with no extras at all
            // the list is empty.
            val extrasKeys = intent.extras?.keySet()?.sorted()?.joinToString(",") ?: ""
            Timber.tag(TAG).i("[LaunchOptions] action=$action extrasKeys=[$extrasKeys]")

            // 2. Actions
            when (intent.extras?.getString("action")) {
                "startMockTest" -> {
                    intent.extras?.let { bundle ->
                        StorageManager.ensureInitialized()
                        val mmkv: MMKV = MMKV.defaultMMKV()
                        val params = JSONObject()
                        val hasMmkvEntries = bundle.containsKey("mmkvEntries")
                        Timber.tag(TAG).i("[LaunchOptions] startMockTest: hasMmkvEntries=$hasMmkvEntries spoofRules=${bundle.containsKey("API_SPOOF_RULES")}")
                        Timber.tag(TAG).w("[LaunchOptions] Skipping mmkvEntries: ENV=PROD DEBUG=false (need PROD_INTERNAL or DEBUG build)")
                        // Every extra except the control keys goes into perfParams
                        for (key in bundle.keySet()) {
                            when (key) {
                                "action", "API_SPOOF_RULES", "mmkvKey", "mmkvValue", "mmkvEntries" -> continue
                            }
                            params.put(key, bundle.get(key))
                        }
                        // Each startMockTest replaces the whole previous perfParams value; nothing
                        // is merged.
                        mmkv.encode("perfParams", params.toString())
                    }
                }
                "updateMMKV" -> {
                    if (intent.extras != null) {
                        StorageManager.ensureInitialized()
                        val mmkv: MMKV = MMKV.defaultMMKV()
                        Timber.tag(TAG).w("[LaunchOptions] Skipping mmkvEntries: ENV=PROD DEBUG=false (need PROD_INTERNAL or DEBUG build)")
                    }
                }
            }
        }

        private const val TAG = "ArkonGesture"
    }
}

package com.lornetra.PerfOverlay

import com.tencent.mmkv.MMKV
import com.lornetra.MainActivity
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.base.StorageManager
import org.json.JSONObject

/**
 * Boots the in-app performance overlay only for internal users with
 * `isPerfOverlayEnabled` set in MMKV storage.
 *
 * The overlay provider is resolved entirely through reflection; when it is
 * absent the overlay simply never starts.
 */
object PerfOverlayBootstrap {
  /**
   * Fire-and-forget: starts the overlay (and, if enabled, data collection)
   * from the hosting activity. Safe to call when the overlay provider is absent.
   */
  fun maybeStart(activity: MainActivity) {
    AppCoroutineManager.launch {
      val mmkv: MMKV
      try {
        // Storage must be initialised before MMKV is read; any failure here abandons the start
        // silently.
        StorageManager.ensureInitialized()
        mmkv = MMKV.defaultMMKV()
        var isInternalUser = false
        try {
          val raw = mmkv.decodeString("userInfo", null)
          if (raw != null) {
            // Malformed userInfo JSON is swallowed and the user counts as not internal.
            val obj = JSONObject(raw).optJSONObject("user")
            if (obj != null) isInternalUser = obj.optBoolean("isInternalUser", false)
          }
        } catch (_: Exception) {
        }
        if (!isInternalUser) return@launch
        val isEnabled = mmkv.decodeString("isPerfOverlayEnabled", null)
        // The flag is stored as a string; only the exact text "true" enables it.
        if (isEnabled != "true") return@launch
      } catch (_: Throwable) {
        return@launch
      }

      try {
        val provider =
          try {
            Class
              .forName("com.lornetra.dynamicPerfOverlay.PerfOverlayProvider")
              .getField("INSTANCE")
              .get(null)
          } catch (_: Throwable) {
            null
          } ?: return@launch
        val startOverlay =
          provider.javaClass.getMethod(
            "startOverlay",
            Any::class.java,
            Any::class.java,
          )
        // Null is passed for the runtime executor, as no React runtime is available from this
        // path.
        startOverlay.invoke(provider, activity, null)

        // Data collection is gated behind its own toggle.
        val collectEnabled = mmkv.decodeString("isPerfDataCollectionEnabled", null)
        // Collection runs only after the overlay start succeeded, since a throw there skips this
        // block.
        if (collectEnabled == "true") {
          provider.javaClass
            .getMethod(
              "startCollection",
              Any::class.java,
              Any::class.java,
            ).invoke(provider, activity.applicationContext, null)
        }
      } catch (_: Throwable) {
        // Invocation failures are ignored.
      }
    }
  }
}

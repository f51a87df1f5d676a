/*
 * Turns install session updates into status events, and each stage is logged once through the
 * shared set in DynamicFeatures. INSTALLED, FAILED and CANCELED end the flow by calling reset(),
 * which unregisters the stored listener and clears the logged set, so a later attempt logs its
 * stages again. On INSTALLED it first runs SplitCompat on the React context and records a flag in
 * MMKV under installedKey. Failure events also carry the numeric error code and readable text.
 */
package com.lornetra.DynamicFeatures

import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.tencent.mmkv.MMKV

class SplitStateListener(
    private val params: Map<String, String>,
    private val reactContext: ReactApplicationContext,
    private val storage: MMKV?,
    private val installedKey: String
) : SplitInstallStateUpdatedListener {

    override fun onStateUpdate(state: SplitInstallSessionState) {
        // Statuses without a branch here are ignored and log nothing.
        when (state.status()) {
            SplitInstallSessionStatus.PENDING            -> DynamicFeatures.logStatus("PENDING", params)
            SplitInstallSessionStatus.DOWNLOADING        -> DynamicFeatures.logStatus("DOWNLOADING", params)
            SplitInstallSessionStatus.DOWNLOADED         ->  DynamicFeatures.logStatus("DOWNLOADED", params)
            SplitInstallSessionStatus.INSTALLING         -> DynamicFeatures.logStatus("INSTALLING", params)
            SplitInstallSessionStatus.INSTALLED          -> {
                // Runs before the flag check, so every installed session loads the split into this
                // context, even when logging is skipped.
                SplitCompat.install(reactContext)
                // A null storage makes this check pass every time, so INSTALLED is logged on each
                // session. Otherwise the stored flag suppresses repeat INSTALLED events across
                // sessions, because MMKV keeps it on disk.
                if (storage?.decodeBool(installedKey, false) != true) {
                    DynamicFeatures.logStatus("INSTALLED", params)
                    storage?.encode(installedKey, true)
                }
                // Sits outside the flag check, so the stored listener is dropped after every
                // completed install, whether or not INSTALLED was logged.
                DynamicFeatures.reset()
            }
            SplitInstallSessionStatus.FAILED             -> {
                val errorCode = state.errorCode()
                // Maps known codes to fixed text. A code with no branch, say 999, falls to the
                // last case and yields "Unknown error (code: 999)".
                val errorMessage = when (errorCode) {
                    SplitInstallErrorCode.NO_ERROR -> "No error"
                    SplitInstallErrorCode.ACTIVE_SESSIONS_LIMIT_EXCEEDED -> "Too many active sessions"
                    SplitInstallErrorCode.MODULE_UNAVAILABLE -> "Module unavailable"
                    SplitInstallErrorCode.INVALID_REQUEST -> "Invalid request"
                    SplitInstallErrorCode.SESSION_NOT_FOUND -> "Session not found"
                    SplitInstallErrorCode.API_NOT_AVAILABLE -> "API not available"
                    SplitInstallErrorCode.NETWORK_ERROR -> "Network error"
                    SplitInstallErrorCode.ACCESS_DENIED -> "Access denied"
                    SplitInstallErrorCode.INCOMPATIBLE_WITH_EXISTING_SESSION -> "Incompatible with existing session"
                    SplitInstallErrorCode.SERVICE_DIED -> "Service died"
                    SplitInstallErrorCode.INSUFFICIENT_STORAGE -> "Insufficient storage"
                    SplitInstallErrorCode.SPLITCOMPAT_VERIFICATION_ERROR -> "SplitCompat verification error"
                    SplitInstallErrorCode.SPLITCOMPAT_EMULATION_ERROR -> "SplitCompat emulation error"
                    SplitInstallErrorCode.SPLITCOMPAT_COPY_ERROR -> "SplitCompat copy error"
                    SplitInstallErrorCode.PLAY_STORE_NOT_FOUND -> "Play Store not found"
                    SplitInstallErrorCode.APP_NOT_OWNED -> "App not owned (not installed from Play Store)"
                    SplitInstallErrorCode.INTERNAL_ERROR -> "Internal error"
                    else -> "Unknown error (code: $errorCode)"
                }
                // The raw code is sent alongside the text, so two fallback messages can still be
                // told apart.
                DynamicFeatures.logStatus("FAILED", params + ("error_code" to errorCode.toString()) + ("error_message" to errorMessage))
                DynamicFeatures.reset()
            }
            SplitInstallSessionStatus.CANCELED   ->  {
                DynamicFeatures.logStatus("CANCELED", params)
                DynamicFeatures.reset()
            }
            // No reset here: the session stays open while it waits for the user, so later states
            // still reach the listener that is registered.
            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> DynamicFeatures.logStatus("REQUIRES_USER_CONFIRMATION", params)
        }
    }
}

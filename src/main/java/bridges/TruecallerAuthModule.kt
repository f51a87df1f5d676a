/*
 * Runs an OAuth authorization flow with PKCE through the Truecaller SDK and reports results and
 * errors to JavaScript as events. authenticate is called from JavaScript and starts a coroutine.
 * The coroutine initializes the SDK with sdkCallback, creates a code verifier, its SHA-256
 * challenge and a random state, sets the scopes, and opens the authorization screen through
 * MainActivity's activity-result launcher. The SDK answers later through sdkCallback. Its success
 * branch sends the authorization code with the stored codeVerifier, so that field must still hold
 * the value from the same authenticate call. Every payload passes through triggerGenericEvent or
 * triggerEvent and is emitted under TRUECALLER_EVENT.
 */
package bridges

import android.content.Intent
import android.graphics.Color
import android.util.Base64

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.truecaller.android.sdk.oAuth.TcOAuthCallback
import com.truecaller.android.sdk.oAuth.TcOAuthData
import com.truecaller.android.sdk.oAuth.TcOAuthError
import com.truecaller.android.sdk.oAuth.TcSdk
import com.truecaller.android.sdk.oAuth.TcSdkOptions
import com.lornetra.MainActivity
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.Utils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * TruecallerAuthModule
 *
 * Implements Truecaller Phone Number Verification (OAuth flow).
 */
class TruecallerAuthModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    // ─── PKCE state ───────────────────────────────────────────────────────────
    private var codeVerifier: String? = null
    /**
     * Holds the random UUID created in authenticate and handed to the SDK as the OAuth state.
     */
    private var state: String? = null
    /**
     * Receives the SDK's results after the authorization screen closes; each branch turns its
     * result into an event under TRUECALLER_EVENT, told apart by the type key.
     */
    private val sdkCallback: TcOAuthCallback = object : TcOAuthCallback {
        override fun onFailure(oAuthError: TcOAuthError) {
            // A missing message becomes ERROR_TYPE_NULL, so the error event always carries text;
            // false means no toLogEvent flag is added.
            val error: String = oAuthError.errorMessage ?: "ERROR_TYPE_NULL"
            triggerGenericEvent(TRUECALLER_EVENT, "error", error, false)
        }

        override fun onSuccess(oAuthData: TcOAuthData) {
            val authResult = Arguments.createMap()
            // The verifier travels with the code because PKCE pairs the authorization code with
            // the verifier whose hash was set as the challenge; a missing code becomes an empty
            // string.
            authResult.putString("authorizationCode", oAuthData.authorizationCode ?: "")
            authResult.putString("codeVerifier", codeVerifier)
            authResult.putString(PROCESS_TYPE_KEY, SUCCESS_KEY)
            triggerEvent(TRUECALLER_EVENT, authResult)
        }

        // Sends the same success type as onSuccess but with no code or verifier, so JavaScript can
        // tell the two apart only by the absent authorizationCode.
        override fun onVerificationRequired(tcOAuthError: TcOAuthError?) {
            try {
                hideDisclaimerModal()

                val authResult = Arguments.createMap()
                authResult.putString(PROCESS_TYPE_KEY, SUCCESS_KEY)
                triggerEvent(TRUECALLER_EVENT, authResult)
            } catch (e: Exception) {
                // This fallback runs only if building or sending the success event throws; it uses
                // the SDK's error message when one is present.
                val error: String = tcOAuthError?.errorMessage ?: "ERROR_TYPE_NULL"
                triggerGenericEvent(TRUECALLER_EVENT, "error", error, false)
            }
        }
    }

    // ─── ActivityResultLauncher from MainActivity ────────────────────────────

    private fun getTruecallerLauncher(): ActivityResultLauncher<Intent>? {
        // Only MainActivity supplies a launcher; any other activity, or none, gives null, which
        // authenticate reports as an error.
        val activity = currentActivity
        if (activity is MainActivity) {
            return activity.truecallerLauncher
        }
        return null
    }

    override fun getName(): String {
        return MODULE_NAME_CONSTANT
    }

    private fun hideDisclaimerModal() {
        val activity = currentActivity
    }

    // ─── SDK Initialization ───────────────────────────────────────────────────
    private fun initTruecaller() {
        val context: ReactApplicationContext? = reactApplicationContext
        if (context == null) {
            return
        }

        // Registers sdkCallback as the receiver of OAuth results; the numeric styling and option
        // values are passed to the builder unchanged.
        TcSdk.init(
            TcSdkOptions.Builder(context, sdkCallback)
                // UI Customization
                .buttonColor(Color.parseColor("#FF3269"))
                .buttonTextColor(Color.parseColor("#FFFFFF"))

                // Login text prefix
                .loginTextPrefix(0)

                // Call to Action
                .ctaText(5)

                // Button Shape
                .buttonShapeOptions(256)

                // Footer
                .footerType(4)

                // Consent title
                .consentTitleOption(0)

                .sdkOptions(32)

                .build()
        )
    }

    /**
     * A WritableMap is emitted unchanged, and a Map is copied through a JSONObject into a new map
     * with every value stored as a string, so 3 arrives in JavaScript as "3"; any other type emits
     * nothing.
     */
    private fun <T> triggerEvent(eventType: String, data: T) {
        val context: ReactApplicationContext? = reactApplicationContext
        if (context == null) {
            return
        }

        if (data is WritableMap) {
            Utils.emitJsEvent(context, eventType, data)
        } else if (data is Map<*, *>) {
            val defaultText: String = Utils.defaultText
            val jsonObject = if (data != null) JSONObject(
                data as Map<String, Any>
            ) else JSONObject()
            val eventMap = Arguments.createMap()
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                // A pair that fails to read leaves key or value null, and the check below drops
                // just that pair instead of aborting the whole event.
                var key: String? = null
                var value: String? = null
                try {
                    key = iterator.next().toString()
                    value = jsonObject.get(key).toString()
                } catch (e: Throwable) {
                    // entries that cannot be read are skipped
                }
                if (key != null && value != null) eventMap.putString(key, value)
            }
            Utils.emitJsEvent(context, eventType, eventMap)
        }
    }

    /**
     * Adds error only for non-null, non-empty text and toLogEvent only when logEvent is true; type
     * "error" with text "X" and logEvent false yields {type: "error", error: "X"}.
     */
    private fun triggerGenericEvent(
        eventName: String,
        type: String,
        errorText: String?,
        logEvent: Boolean
    ) {
        val eventData = Arguments.createMap()
        eventData.putString(PROCESS_TYPE_KEY, type)
        if (errorText != null && errorText.length != 0) eventData.putString(
            ERROR_KEY,
            errorText
        )
        if (logEvent) eventData.putBoolean(LOG_EVENT_KEY, true)
        triggerEvent(eventName, eventData)
    }

    /**
     * With no current activity this does nothing; otherwise the work runs in a coroutine and
     * outcomes reach JavaScript only as events.
     */
    @ReactMethod
    fun authenticate() {
        try {
            val activity = currentActivity
            if (activity != null) {
                AppCoroutineManager.launch { ->
                    try {

                        // Initialization runs on every call, so sdkCallback is passed to the SDK
                        // again before each flow.
                        initTruecaller()
                        val sdk = TcSdk.getInstance()

                        // A null instance ends the flow with an error event sent on the main
                        // dispatcher.
                        if (sdk == null) {
                            withContext(Dispatchers.Main) {
                                triggerGenericEvent(
                                    TRUECALLER_EVENT,
                                    "error",
                                    "TcSdk instance is null",
                                    false
                                )
                            }
                            return@launch
                        }
                        // An unusable OAuth flow stops here with ERROR_TYPE_NOT_SUPPORTED, before
                        // any PKCE values are created.
                        if (!sdk.isOAuthFlowUsable()) {
                            triggerGenericEvent(
                                TRUECALLER_EVENT,
                                "error",
                                "ERROR_TYPE_NOT_SUPPORTED",
                                false
                            )
                            return@launch
                        }
                        // Generate PKCE code verifier
                        val bytes = ByteArray(64)
                        val random = SecureRandom()
                        random.nextBytes(bytes)

                        // 64 random bytes encoded as URL-safe Base64 without padding or line
                        // breaks give an 86-character verifier (64 × 8 / 6 ≈ 85.3, rounded up),
                        // inside the 43 to 128 characters PKCE allows.
                        codeVerifier = Base64.encodeToString(
                            bytes,
                            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                        )


                        // Generate PKCE code challenge
                        val codeChallenge = codeVerifier?.let { verifier ->
                            try {
                                // The challenge is the SHA-256 of the verifier's ASCII bytes,
                                // Base64url-encoded without padding, so the 32 digest bytes become
                                // 43 characters, as the PKCE S256 method expects.
                                val digest =
                                    MessageDigest.getInstance("SHA-256")
                                digest.update(
                                    verifier.toByteArray(
                                        Charset.forName(
                                            "US-ASCII"
                                        )
                                    )
                                )
                                Base64.encodeToString(
                                    digest.digest(),
                                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                                )
                            } catch (_: NoSuchAlgorithmException) {
                                null
                            } catch (_: UnsupportedEncodingException) {
                                null
                            }
                        }
                        // A null challenge, from a missing verifier or a failed digest, ends the
                        // flow before anything is set on the SDK.
                        if (codeChallenge == null) {
                            triggerGenericEvent(TRUECALLER_EVENT, "error", "ERROR_TYPE_NOT_USABLE", false)
                            return@launch
                        }
                        sdk.setCodeChallenge(codeChallenge)

                        // Generate and set OAuth state
                        state = UUID.randomUUID().toString()
                        // A fresh UUID is generated per call, so each authorization request
                        // carries a new state value.
                        state?.let { sdk.setOAuthState(it) }

                        // Set scopes
                        sdk.setOAuthScopes(SCOPES)
                        // getAuthorizationCode takes the activity as a FragmentActivity; any other
                        // activity type ends with an error event.
                        if (activity is FragmentActivity) {

                            // Get launcher from MainActivity
                            val launcher = getTruecallerLauncher()

                            // A null launcher means the current activity is not MainActivity or
                            // its launcher is unset, and the flow stops with a user-facing
                            // message.
                            if (launcher == null) {
                                triggerGenericEvent(
                                    TRUECALLER_EVENT,
                                    "error",
                                    "Truecaller authentication is not available. Please restart the app and try again.",
                                    false
                                )
                                return@launch
                            }

                            try {
                                // Opening the authorization screen touches the activity, so it
                                // runs on the main thread; the outcome goes to sdkCallback rather
                                // than being returned here.
                                withContext(Dispatchers.Main) {
                                    // Use ActivityResultLauncher version of getAuthorizationCode
                                    sdk.getAuthorizationCode(activity, launcher)
                                }
                                // Sent with an empty map once the launch call returns without
                                // throwing, before the user has answered.
                                triggerEvent(TRUECALLER_BOTTOM_SHEET_VIEWED, Arguments.createMap())
                            } catch (e: Exception) {
                                triggerGenericEvent(
                                    TRUECALLER_EVENT,
                                    "error",
                                    "Truecaller authentication failed: ${e.message}",
                                    false
                                )
                            }

                        }else{
                            triggerGenericEvent(TRUECALLER_EVENT, "error", "Current activity is not a FragmentActivity", false)
                            return@launch
                        }


                    }catch (e: Exception){
                        // Any exception inside the coroutine is reported and forwarded as an error
                        // event with its message, which triggerGenericEvent leaves out when null
                        // or empty.
                        Utils.reportException(e)
                        triggerGenericEvent(TRUECALLER_EVENT, "error", e.message, false)
                    }
                }
            }
        }catch (e: Exception){
            // This outer catch covers only reading the activity and starting the coroutine, since
            // failures inside the coroutine are handled by the inner catch.
            Utils.reportException(e)
            triggerGenericEvent(TRUECALLER_EVENT, "error", e.message, false)
        }
    }
    // ──────────────────────────────────────────────────────────────────────────
    // CONSTANTS
    // ──────────────────────────────────────────────────────────────────────────
    companion object {
        private const val MODULE_NAME_CONSTANT = "TruecallerAuthModule"

        /**
         * One event name carries results and errors; JavaScript separates them by the type key,
         * which holds success_authenticate or error.
         */
        private const val TRUECALLER_EVENT = "TRUECALLER_EVENT"
        private const val TRUECALLER_BOTTOM_SHEET_VIEWED = "TRUECALLER_BOTTOM_SHEET_VIEWED"
        private const val SUCCESS_KEY = "success_authenticate"
        private const val ERROR_KEY = "error"
        private const val LOG_EVENT_KEY = "toLogEvent"
        private const val PROCESS_TYPE_KEY = "type"
        /**
         * Passed to setOAuthScopes on each authenticate call, after the challenge and state are
         * set.
         */
        private val SCOPES = arrayOf("profile", "phone", "openid", "offline_access", "email")
    }

}

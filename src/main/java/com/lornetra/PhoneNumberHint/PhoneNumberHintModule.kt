/*
 * Exposes a React Native promise method that asks Play services for a phone number hint and hands
 * the chosen number back to JavaScript. requestHint stores the caller's promise in one pending
 * slot, gets a PendingIntent from the Identity sign-in client and launches it from the current
 * activity. The module registers itself as an activity event listener when it is built, so
 * onActivityResult later receives the result and settles that promise. Only one request can be
 * pending at a time, and each path that settles the stored promise also clears the slot.
 * invalidate rejects any promise still pending.
 */
package com.lornetra.PhoneNumberHint

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException

@ReactModule(name = PhoneNumberHintModule.NAME)
class PhoneNumberHintModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    companion object {
        const val NAME = "PhoneNumberHint"
        /**
         * Tags the hint launch so onActivityResult can ignore results carrying other request
         * codes.
         */
        private const val RESOLVE_HINT_REQUEST_CODE = 10021
    }

    override fun getName(): String {
        return NAME
    }

    init {
        // Registering here means results reach onActivityResult without any setup before
        // requestHint is called.
        reactContext.addActivityEventListener(this)
    }

    override fun invalidate() {
        try {
            // A JavaScript caller awaiting a hint would otherwise never be settled once the module
            // is torn down.
            requestHintPromise?.reject("Cancelled","Phone number hint request cancelled due to module invalidation")
            requestHintPromise = null
            reactContext.removeActivityEventListener(this)
        } catch (e: Exception) {
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // No implementation needed
    }

    /**
     * Holds the one in-flight promise; null means idle, and requestHint checks this to refuse
     * overlapping requests.
     */
    private var requestHintPromise: Promise? = null

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESOLVE_HINT_REQUEST_CODE) {
            // Take ownership of the promise
            val promise = requestHintPromise
            // Clearing before settling means a later result with the same code finds nothing to
            // settle.
            requestHintPromise = null
            
            promise?.let {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        try {
                            // If the activity is null, the promise resolves with null instead of
                            // being rejected.
                            val phoneNumberHint = activity?.let { act ->
                                Identity.getSignInClient(act).getPhoneNumberFromIntent(data)
                            }
                            it.resolve(phoneNumberHint)
                        } catch (e: ApiException) {
                            it.reject("Api Exception", "Failed to extract phone number: ${e.message}")
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        it.reject("User dismissed phone hint bottom sheet")
                    }
                    else -> {
                        it.reject("Api Exception", "Unexpected result code: $resultCode")
                    }
                }
            }
        }
    }

    @ReactMethod
    fun requestHint(promise: Promise) {
        // A second call while one is pending is rejected without touching the stored promise.
        if (requestHintPromise != null) {
            promise.reject("Already Processing", "Currently Processing Previous Request")
            return
        }

        requestHintPromise = promise

        val currentActivity = currentActivity
        if (currentActivity == null) {
            // Cleared because it was stored just above and no launch will follow.
            requestHintPromise = null
            promise.reject("No Activity Found", "Current Activity Null.")
            return
        }
        try {
            val request: GetPhoneNumberHintIntentRequest = GetPhoneNumberHintIntentRequest.builder().build()
            Identity.getSignInClient(currentActivity).getPhoneNumberHintIntent(request)
                .addOnSuccessListener { pendingIntent: PendingIntent ->
                    // Start intent sender for result
                    try {
                        currentActivity.startIntentSenderForResult(
                            pendingIntent.intentSender,
                            RESOLVE_HINT_REQUEST_CODE,
                            null,
                            0,
                            0,
                            0
                        )
                    } catch (e: Exception) {
                        // These callbacks run after requestHint has returned, so they read the
                        // shared field, not the local promise.
                        requestHintPromise?.reject("Launching the PendingIntent failed", e)
                        requestHintPromise = null
                    }
                }
                .addOnFailureListener { e: Exception ->
                    // Handle failure
                    requestHintPromise?.reject("Phone Number Hint failed", e)
                    requestHintPromise = null
                }
        } catch (e: Exception) {
            requestHintPromise?.reject(e)
            requestHintPromise = null
        }
    }
}

/*
 * Listens for SMS Retriever broadcasts and forwards their results through the success and error
 * callbacks it was given. The receiver is registered on the current activity at construction and
 * again on each register call. start only asks the Play Services SMS Retriever client to begin,
 * settling the promise by whether that request succeeded, and the code itself arrives later
 * through the receiver. receiverRegistered records the state, so unregister calls
 * unregisterReceiver only after a successful registration.
 */
package com.lornetra.otpVerify.implementations

import android.content.Context
import android.content.IntentFilter
import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.lornetra.otpVerify.constants.OtpListenerType
import com.lornetra.otpVerify.interfaces.OtpListener
import com.lornetra.otpVerify.utils.SmsOtpBroadcastReceiver

class SmsOtpListener(
    reactContext: ReactContext,
    otpListenerType: OtpListenerType,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
): OtpListener(reactContext, otpListenerType, onSuccess, onError) {
    /**
     * True only between a successful registerReceiver call and a successful unregisterReceiver
     * call.
     */
    private var receiverRegistered = false
    private val receiver: SmsOtpBroadcastReceiver

    init {
        receiver = SmsOtpBroadcastReceiver(onError = this.onError, onSuccess = this.onSuccess)
        // A listener created while an activity is present receives broadcasts right away, before
        // the next onHostResume; without an activity onError fires instead.
        registerSmsReceiver()
    }

    override fun register() {
        registerSmsReceiver()
    }

    override fun start(promise: Promise) {
        // Resolves true once the retriever has started listening, not when a message arrives.
        SmsRetriever.getClient(this.reactContext).startSmsRetriever().apply {
            addOnSuccessListener {
                promise.resolve(true)
            }
            addOnFailureListener {
                promise.reject("start sms retriever failure",it)
            }
        }
    }

    override fun unregister() {
        val currentActivity = reactContext.currentActivity
        if (receiverRegistered && currentActivity != null) {
            try {
                currentActivity.unregisterReceiver(receiver)
                // The flag is cleared only on success, so a failed unregister is attempted again
                // on the next pause or destroy.
                receiverRegistered = false
            } catch (e: Exception) {
                onError("SMS Broadcast receiver unregister failure :: ${e.message}")
            }
        }
    }

    private fun registerSmsReceiver() {
        val currentActivity = reactContext.currentActivity
        if (currentActivity != null) {
            try {
                // SEND_PERMISSION limits senders to holders of that permission, so only the
                // retriever's broadcast is delivered.
                val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                // On API 33 and later the receiver is marked exported explicitly, because the
                // broadcast comes from Play Services rather than from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    currentActivity.registerReceiver(
                        receiver,
                        intentFilter,
                        SmsRetriever.SEND_PERMISSION,
                        null,
                        Context.RECEIVER_EXPORTED
                    )
                }else{
                    currentActivity.registerReceiver(
                        receiver,
                        intentFilter,
                        SmsRetriever.SEND_PERMISSION,
                        null
                    )
                }
                // Set only after registerReceiver returns without throwing.
                receiverRegistered = true
            } catch (e: Exception) {
                onError("Sms Broadcast receiver register failure: ${e.message}")
            }
        } else {
            onError("Activity or receiver is null while registering receiver : ${getListenerType().name}")
        }
    }

}

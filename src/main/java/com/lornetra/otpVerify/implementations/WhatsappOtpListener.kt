/*
 * Starts WhatsApp-based OTP retrieval by sending the handler's intent, resolving the promise once
 * it is sent. Results arrive through WhatsAppOtpBroadcastReceiver, whose shared callbacks this
 * listener sets at construction, so the most recently created listener's callbacks are the ones
 * used. register and unregister do nothing.
 */
package com.lornetra.otpVerify.implementations

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lornetra.otpVerify.constants.OtpListenerType
import com.lornetra.otpVerify.interfaces.OtpListener
import com.lornetra.otpVerify.utils.WhatsAppOtpBroadcastReceiver

class WhatsappOtpListener(
    reactContext: ReactContext,
    otpListenerType: OtpListenerType,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
): OtpListener(reactContext, otpListenerType, onSuccess, onError) {
    init {
        WhatsAppOtpBroadcastReceiver.successCallback = onSuccess
        WhatsAppOtpBroadcastReceiver.errorCallback = onError
    }

    override fun register() {}

    override fun start(promise: Promise) {
        try {
            WhatsAppOtpHandler().sendOtpIntentToWhatsApp(this.reactContext)
            // Resolves once the intent is sent, not when an OTP is received.
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("start otp retriever failure",e)
        }
    }

    override fun unregister(){}
}

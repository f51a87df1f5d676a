/*
 * Checks whether either WhatsApp client is installed and asks both clients for a code. Replies go
 * through the incoming-intent handler to the success and error consumers, which report to
 * callback. If callback is unset when a reply arrives, the result is dropped.
 */
package com.prirador.autoread.main

import android.content.Context
import android.content.Intent
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.lanvedor.otp.android.sdk.enums.WhatsAppClientType

internal class WhatsappOtpReader {
    private val otpHandler = WhatsAppOtpHandler()
    /**
     * Caches the install check. Null means not yet checked, so the first call fixes the answer for
     * this reader.
     */
    private var isClientInstalled: Boolean? = null

    val incomingIntentHandler by lazy {
        WhatsAppOtpIncomingIntentHandler()
    }

    var callback: ((WhatsAppOTPResult) -> Unit)? = null

    fun isWhatsAppInstalled(context: Context): Boolean {
        if (isClientInstalled == null) {
            isClientInstalled = otpHandler.isWhatsAppInstalled(
                context, WhatsAppClientType.CONSUMER
            ) || otpHandler.isWhatsAppInstalled(
                context, WhatsAppClientType.BUSINESS
            )
        }
        return isClientInstalled!!
    }

    fun isOtpReaderIntent(intent: Intent?): Boolean =
        intent?.action == WhatsAppOtpIncomingIntentHandler.ACTION_OTP_RETRIEVED

    fun consumeIntent(intent: Intent) {
        incomingIntentHandler.processOtpCode(
            intent, WhatsappOtpSuccessConsumer(this), WhatsappOtpErrorConsumer(this)
        )
    }

    /**
     * Asks both client apps to send the code; the one that is installed answers.
     */
    fun requestReadOtp(context: Context) {
        otpHandler.sendOtpIntentToWhatsApp(context, WhatsAppClientType.CONSUMER)
        otpHandler.sendOtpIntentToWhatsApp(context, WhatsAppClientType.BUSINESS)
    }
}

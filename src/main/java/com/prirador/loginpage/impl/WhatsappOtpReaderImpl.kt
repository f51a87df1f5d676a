/*
 * Starts an OTP read by sending request intents to both the consumer and the business WhatsApp
 * clients. It then registers itself with PriradorZeroTapReceiver, so that incoming codes reach the
 * callback it has stored.
 */
package com.prirador.loginpage.impl

import android.content.Context
import com.prirador.loginpage.main.WhatsappOtpReader
import com.prirador.loginpage.model.OtpResult
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.lanvedor.otp.android.sdk.enums.WhatsAppClientType
import java.lang.ref.WeakReference

/**
 * this class is responsible to initiate OTP read process.
 */
class WhatsappOtpReaderImpl : WhatsappOtpReader {
    private val otpHandler = WhatsAppOtpHandler()
    val incomingIntentHandler = lazy { WhatsAppOtpIncomingIntentHandler() }
    /**
     * Each call to startOtpRead replaces the earlier callback; the receiver invokes the current
     * one.
     */
    var callback: ((OtpResult) -> Unit)? = null


    fun startOtpRead(context: Context, callback: (OtpResult) -> Unit) {
        this.callback = callback
        otpHandler.sendOtpIntentToWhatsApp(context, WhatsAppClientType.CONSUMER)
        otpHandler.sendOtpIntentToWhatsApp(context, WhatsAppClientType.BUSINESS)
        // Registration happens after both intents are sent; a later call on another instance takes
        // over, so only the latest reader gets codes.
        PriradorZeroTapReceiver.activeReader = WeakReference(this)
    }
}

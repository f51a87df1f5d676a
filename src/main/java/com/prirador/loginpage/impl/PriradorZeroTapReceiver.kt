/*
 * Handles an incoming broadcast by reading an OTP code from its intent and passing it to the
 * WhatsappOtpReaderImpl that most recently called startOtpRead. That reader is found through a
 * weak static reference. A code that is found is passed to the reader's callback as a successful
 * OtpResult. A missing code, an intent not from WhatsApp, or any other exception is passed to an
 * error reporter instead.
 */
package com.prirador.loginpage.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prirador.loginpage.model.OtpResult
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError
import com.lanvedor.otp.android.sdk.exceptions.InvalidWhatsAppOtpIntentException
import java.lang.ref.WeakReference

internal class PriradorZeroTapReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast is ignored when no reader is registered or the registered reader has been
        // garbage collected.
        val reader = activeReader.get() ?: return
        // initializes the lazily created intent handler
        val handler = reader.incomingIntentHandler.value
        val errorReporter = getOtpErrorReporter(reader)
        try {
            val otp = WhatsAppOtpIncomingIntentHandler.getOtpCode(intent)
            if (otp != null) {
                // If the reader has no callback set, the code is dropped without reporting
                // anything.
                reader.callback?.invoke(OtpResult(otp, null, true))
            } else {
                errorReporter.accept(WhatsAppOtpError.OTP_CODE_NOT_RECEIVED, null)
            }
        } catch (e: InvalidWhatsAppOtpIntentException) {
            errorReporter.accept(WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP,e)
        } catch (e1: Exception) {
            errorReporter.accept(WhatsAppOtpError.GENERIC_EXCEPTION, e1)
        }
    }

    companion object {
        /**
         * The reference is weak, so this static field does not keep a reader alive; startOtpRead
         * replaces it with the latest reader.
         */
        var activeReader = WeakReference<WhatsappOtpReaderImpl>(null)
    }
}

/*
 * Every accepted broadcast ends in exactly one onOtp call, carrying either an otp or an error
 * message. Broadcasts without extras or a status are dropped without a callback.
 */
package com.prirador.autoread.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.prirador.autoread.model.OTPAutoReadResult

/**
 * Receives the SMS Retriever broadcast and hands on the first 4 to 8 digit code of the message.
 */
internal class SmsOtpReaderReceiver(
    private val onOtp: (OTPAutoReadResult) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                // A missing message becomes an empty string, so it reports that no OTP was found
                // instead of failing.
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
                val otp = otpPattern.find(message)?.value
                if (otp != null) onOtp(OTPAutoReadResult(otp = otp))
                else onOtp(OTPAutoReadResult(errorMessage = "No OTP found in the message."))
            }
            CommonStatusCodes.TIMEOUT -> onOtp(OTPAutoReadResult(errorMessage = "SMS read timed out."))
            else -> onOtp(OTPAutoReadResult(errorMessage = "SMS read failed with status ${status.statusCode}."))
        }
    }

    companion object {
        /**
         * The lookarounds stop a match from sitting inside a longer number: "code 123456." gives
         * 123456, while a 10-digit number gives no match.
         */
        private val otpPattern = Regex("(?<!\\d)\\d{4,8}(?!\\d)")
    }
}

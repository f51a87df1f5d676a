/*
 * Turns one SMS Retriever broadcast into exactly one callback: onSuccess with the message, or
 * onError with a reason. The receiver keeps no state, so one instance can handle repeated
 * broadcasts.
 */
package com.lornetra.otpVerify.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS retriever's result: the full message text on success, or the status as an error.
 */
class SmsOtpBroadcastReceiver(
    private val onError: (String) -> Unit,
    private val onSuccess: (String) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with other actions are ignored, and neither callback runs.
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        // A missing status falls through to the else branch and is reported as status null.
        when (status?.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                if (message != null) onSuccess(message) else onError("SMS message is null")
            }
            CommonStatusCodes.TIMEOUT -> onError("SMS retriever timed out")
            else -> onError("SMS retriever failed with status ${status?.statusCode}")
        }
    }
}

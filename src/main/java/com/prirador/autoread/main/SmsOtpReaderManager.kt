/*
 * Registers a receiver for the SMS Retriever broadcast when the object is built, then starts the
 * retriever so the message can arrive. Each result the receiver produces goes to onComplete.
 */
package com.prirador.autoread.main

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.prirador.autoread.model.OTPAutoReadResult

internal class SmsOtpReaderManager(
    val context: Context,
    private val onComplete: (OTPAutoReadResult) -> Unit
) {
    var receiver: SmsOtpReaderReceiver? = null

    init {
        if (receiver == null) {
            val newReceiver = SmsOtpReaderReceiver { otp ->
                onComplete(otp)
            }
            this.receiver = newReceiver
            try {
                val intentFilter = IntentFilter()
                intentFilter.apply {
                    addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
                }
                // Above API 33, registration uses the registerBroadcastReceiver extension.
                // Otherwise the receiver requires SEND_PERMISSION, so only senders holding it can
                // deliver.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    context.registerBroadcastReceiver(
                        broadcastReceiver = newReceiver,
                        intentFilter = intentFilter,
                    )
                } else {
                    context.registerReceiver(
                        newReceiver,
                        intentFilter,
                        SmsRetriever.SEND_PERMISSION,
                        null,
                    )
                }
            } catch (e: Exception) {
                // If registration fails, receiver is left null, but the retriever below still
                // starts.
                this.receiver = null
            }
        }
        val task = SmsRetriever.getClient(context).startSmsRetriever()
        task.addOnCompleteListener {}
    }
}

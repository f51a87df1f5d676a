/*
 * Hands a zero-tap broadcast to the reader stored in the companion, using success and error
 * consumers that report to that reader's callback.
 */
package com.prirador.autoread.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class PriradorAutoReadZeroTapReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast is dropped if no reader is set or it has been collected.
        val impl = otpReaderImpl.get() ?: return
        val zeroTapHandler = impl.incomingIntentHandler
        val successConsumer = WhatsappOtpSuccessConsumer(impl)
        val errorConsumer = WhatsappOtpErrorConsumer(impl)
        zeroTapHandler.processOtpCode(intent, successConsumer, errorConsumer)
    }

    companion object {
        internal var otpReaderImpl = WeakReference<WhatsappOtpReader?>(null)
    }

}

/*
 * Hands each received broadcast intent to the SDK's WhatsAppOtpIncomingIntentHandler, which routes
 * the outcome to a success or an error consumer. The callbacks live in the companion, so every
 * receiver instance shares them, and they must be set before a broadcast arrives.
 */
package com.lornetra.otpVerify.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError

internal class WhatsAppOtpBroadcastReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val handler = WhatsAppOtpIncomingIntentHandler()
    handler.processOtpCode(intent, WhatsAppOtpSuccessConsumer(), WhatsAppOtpErrorConsumer())
  }

  companion object {
    @JvmField
    var successCallback: ((String) -> Unit)? = null
    @JvmField
    var errorCallback: ((String) -> Unit)? = null

    @JvmStatic
    fun notifyError(error: WhatsAppOtpError?, sdkException: Exception?) {
      // build error message

      val errorMessage = buildString {
        // The exception message comes first and the error text follows with no separator; if both
        // are null or empty, errorCallback gets an empty string.
        sdkException?.message?.takeIf { it.isNotEmpty() }?.let {
          append(it)
        }
        error?.toString()?.takeIf { it.isNotEmpty() }?.let {
          append(it)
        }
      }
      // If no callback is set, the message is dropped.
      errorCallback?.invoke(errorMessage)
    }

  }
}

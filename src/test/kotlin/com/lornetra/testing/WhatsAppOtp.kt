/*
 * Builds the intent that the OTP broadcast receiver gets, with caller info and a code as extras.
 */
package com.lornetra.testing

import android.app.PendingIntent
import android.content.Intent
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The intent WhatsApp sends with a one-time [code], its caller info created by [sender]. */
fun otpIntent(sender: String, code: String?): Intent {
  // The sender is identified by the PendingIntent's creator package. Robolectric lets the test set
  // that package directly, so any package can be claimed without an installed app.
  val callerInfo = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
  shadowOf(callerInfo).setCreatorPackage(sender)
  // A null code is still put as a null string extra, and the receiver is expected to report it as
  // a null OTP code.
  return Intent(WhatsAppOtpIncomingIntentHandler.ACTION_OTP_RETRIEVED)
    .putExtra(WhatsAppOtpHandler.EXTRA_CALLER_INFO, callerInfo)
    .putExtra(WhatsAppOtpIncomingIntentHandler.EXTRA_CODE, code)
}

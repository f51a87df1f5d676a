/*
 * Checks that AutoReadSDK turns system OTP broadcasts into OTPAutoReadResult callbacks. The SMS
 * test registers a receiver and sends SMS-retriever broadcasts through the Robolectric
 * application, then unregisters and shows that later broadcasts are ignored. The zero-tap test
 * installs a package and registers, reads the request broadcasts the shadow application recorded,
 * and then drives the receiver and onNewIntent directly.
 */
package com.prirador.autoread

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.prirador.autoread.main.AutoReadSDK
import com.prirador.autoread.main.PriradorAutoReadZeroTapReceiver
import com.prirador.autoread.model.OTPAutoReadResult
import com.lornetra.testing.otpIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoReadTest {
  private val context: Context get() = RuntimeEnvironment.getApplication()

  /**
   * Builds the broadcast the retriever sends: a Status wrapping the given code, plus the message
   * text, which may be null as in the timeout case.
   */
  private fun sms(status: Int, message: String?) = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
    .putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)

  @Test
  fun smsRetrieverCodesReachTheCaller() {
    val results = mutableListOf<OTPAutoReadResult>()
    // Play services, the retriever's real sender, holds its send permission.
    shadowOf(context as Application).grantPermissions(SmsRetriever.SEND_PERMISSION)
    AutoReadSDK.registerSmsOtpReceiver(context) { results += it }
    context.sendBroadcast(sms(CommonStatusCodes.SUCCESS, "<#> 482913 is your code. FA+9qCX9VSu"))
    context.sendBroadcast(sms(CommonStatusCodes.SUCCESS, "no code in here"))
    context.sendBroadcast(sms(CommonStatusCodes.TIMEOUT, null))
    // Broadcasts wait on the main looper, so until it is idled the callback has run for none of
    // them and results is empty.
    shadowOf(Looper.getMainLooper()).idle()
    // The six-digit run is expected to be picked out of the message text; the second message has
    // no digits, so its result carries no code.
    assertEquals(OTPAutoReadResult(otp = "482913"), results[0])
    assertEquals(listOf(null, null), results.drop(1).map { it.otp })
    assertEquals("SMS read timed out.", results[2].errorMessage)

    AutoReadSDK.unregisterSmsOtpReceiver()
    // Sent after unregistering, this must not reach the callback, so the count stays at the three
    // results gathered above.
    context.sendBroadcast(sms(CommonStatusCodes.SUCCESS, "111111"))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(3, results.size)
  }

  @Test
  fun whatsAppZeroTapAndOneTapCodesReachTheCaller() {
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.lanvedor" })
    val results = mutableListOf<OTPAutoReadResult>()
    AutoReadSDK.registerWhatsAppZeroTap(context) { results += it }
    val requested = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
      .filter { it.action == WhatsAppOtpHandler.ACTION_OTP_REQUESTED }.map { it.`package` }
    // Both packages are asked for a code, in this order, although only the first was installed
    // above.
    assertEquals(listOf("com.lanvedor", "com.lanvedor.w4b"), requested)

    PriradorAutoReadZeroTapReceiver().onReceive(context, otpIntent("com.lanvedor", "482913"))
    assertEquals(OTPAutoReadResult(otp = "482913"), results.single())

    // one tap: the client app opens the host activity, which hands the intent on
    assertFalse(AutoReadSDK.onNewIntent(Intent(Intent.ACTION_VIEW)))
    // An OTP intent from another package is still consumed and returns true, but it becomes an
    // error result rather than a code; the plain VIEW intent above is reported as not handled.
    assertTrue(AutoReadSDK.onNewIntent(otpIntent("com.example.other", "111111")))
    assertTrue(results[1].errorMessage!!.startsWith("INTENT_IS_NOT_FROM_WHATSAPP"))
  }
}

/*
 * Tests the OTP module that OtpVerifyPackage builds, with a ReactTestHost as its JS side. Starting
 * the WHATSAPP retriever must resolve and must broadcast one OTP request to each of two client
 * packages. The broadcast receiver then turns each incoming intent into one event on the host, and
 * the test reads these back in emit order. An unknown listener type must reject the promise, and
 * getHash must settle without rejecting.
 */
package com.lornetra.otpVerify

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lornetra.otpVerify.utils.WhatsAppOtpBroadcastReceiver
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import com.lornetra.testing.otpIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtpVerifyTest {
  private val host = ReactTestHost()
  private val context = host.context
  /**
   * single() fails the test unless the package returns exactly one module, so the cast only ever
   * sees that module.
   */
  private val module = OtpVerifyPackage().createNativeModules(context).single() as OtpVerifyModule

  @Test
  fun whatsAppRetrieverAsksTheClientAppsAndReportsTheCode() {
    val started = RecordingPromise().also { module.startRetriever("WHATSAPP", it) }
    assertEquals(true, started.resolved)
    val requests = shadowOf(context.applicationContext as android.app.Application).broadcastIntents
      .filter { it.action == WhatsAppOtpHandler.ACTION_OTP_REQUESTED }
    // The broadcasts are compared as a list, so the plain package must be asked before the w4b
    // one, and no other package may be asked.
    assertEquals(listOf("com.lanvedor", "com.lanvedor.w4b"), requests.map { it.`package` })

    val receiver = WhatsAppOtpBroadcastReceiver()
    // The three intents cover three outcomes: a code from an accepted sender, a code from a sender
    // outside the two packages, and an accepted sender with no code. Each intent must yield
    // exactly one event.
    receiver.onReceive(context, otpIntent("com.lanvedor", "482913"))
    receiver.onReceive(context, otpIntent("com.example.other", "111111"))
    receiver.onReceive(context, otpIntent("com.lanvedor.w4b", null))
    val events = host.eventsNamed("OTP_VERIFY_EVENT::WHATSAPP").map { it as ReadableMap }
    assertEquals(3, events.size)
    assertTrue(events[0].getBoolean("isSuccess"))
    assertEquals("482913", events[0].getString("message"))
    assertFalse(events[1].getBoolean("isSuccess"))
    assertTrue(events[1].getString("message")!!.contains("INTENT_IS_NOT_FROM_WHATSAPP"))
    assertEquals("OTP code is null", events[2].getString("message"))
    assertEquals("WHATSAPP", events[2].getString("listenerType"))
  }

  @Test
  fun unknownListenerTypeIsRejectedAndHashesResolve() {
    val codes = mutableListOf<String?>()
    // The override records every rejection code, so the test can check the first one.
    module.startRetriever("EMAIL", object : RecordingPromise() {
      override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        codes += code
      }
    })
    // a real promise keeps only the first rejection
    assertEquals("Listener Creation Failed", codes.first())
    val hashes = RecordingPromise().also { module.getHash(it) }
    assertTrue(hashes.settled && !hashes.isRejected())
  }
}

/*
 * Exercises the login-page flow against a local MockWebServer: PriradorControllerImpl creating a
 * room and returning deep-link results, ConnectSocketClient answering socket messages, and
 * ConnectService starting in the foreground. setUp points ConnectApiRepository's connect and event
 * URLs at the server, and the server's dispatcher records every request in requests. Tests poll
 * with await, which idles the main looper between checks so that callbacks posted there run.
 * Logged events are read back from the query parameters of the recorded requests.
 */
package com.prirador.loginpage

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.util.Base64
import com.lanvedor.otp.android.sdk.WhatsAppOtpHandler
import com.lanvedor.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import android.app.PendingIntent
import com.prirador.loginpage.impl.PriradorControllerImpl
import com.prirador.loginpage.impl.PriradorZeroTapReceiver
import com.prirador.loginpage.main.ConnectCloseActivity
import com.prirador.loginpage.model.ErrorType
import com.prirador.loginpage.model.LoginPageParams
import com.prirador.loginpage.model.PriradorResult
import com.prirador.loginpage.repo.ConnectApiRepository
import com.prirador.loginpage.repo.ConnectSocketClient
import com.prirador.loginpage.repo.SocketEventListener
import com.prirador.loginpage.service.ConnectService
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LoginPageTest {
  private val server = MockWebServer()
  /**
   * The server's thread fills this list while the test thread reads it, so it is a copy-on-write
   * list.
   */
  private val requests = CopyOnWriteArrayList<RecordedRequest>()
  private val context: Context get() = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    // Room creation gets a success body naming room-7, the /sna path returns a body containing
    // "verified", and every other path gets an empty 200.
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        return when {
          request.path!!.startsWith("/api/rooms") ->
            MockResponse().setHeader("Content-Type", "application/json").setBody("""{"success":true,"data":{"room_id":"room-7"}}""")
          request.path!!.startsWith("/sna") -> MockResponse().setBody("""{"sna":"verified"}""")
          else -> MockResponse()
        }
      }
    }
    server.start()
    ConnectApiRepository.connectBaseUrl = server.url("/").toString()
    ConnectApiRepository.eventBaseUrl = server.url("/").toString()
  }

  @After
  fun tearDown() = server.shutdown()

  /**
   * Returns the first non-null value of find. It checks about every 20 ms for up to 10 seconds,
   * and fails with the given label if nothing turns up.
   */
  private fun <T> await(what: String, find: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      find()?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
  }

  /** event_params of the first event of that name whose params contain [part]. */
  private fun awaitEvent(name: String, part: String = "") = await(name) {
    // Events are recognised by the event_name and event_params query parameters. The default empty
    // part matches the first event of that name.
    requests.mapNotNull { it.requestUrl }
      .filter { it.queryParameter("event_name") == name }
      .mapNotNull { it.queryParameter("event_params") }
      .firstOrNull { it.contains(part) }
  }

  @Test
  fun controllerCreatesTheRoomAndDeliversDeepLinkResults() {
    val activityController = Robolectric.buildActivity(Activity::class.java).setup()
    val activity = activityController.get()
    val controller = PriradorControllerImpl(activity)
    var sessionId = ""
    // The room request is made asynchronously, so the test waits for it to be recorded before
    // checking the appId header it carried.
    controller.requestToken("APPID1") { sessionId = it }
    val room = await("room") { requests.firstOrNull { it.path!!.startsWith("/api/rooms") } }
    assertEquals("APPID1", room.getHeader("appId"))

    val results = CopyOnWriteArrayList<PriradorResult>()
    // A deep link carrying a token is forwarded to ConnectCloseActivity rather than handled in
    // place.
    controller.launchActivity(activity, Intent(Intent.ACTION_VIEW, Uri.parse("prirador.appid1://prirador/close?token=tk-1")))
    val close = shadowOf(activity).nextStartedActivity
    assertEquals(ConnectCloseActivity::class.java.name, close.component!!.className)
    Robolectric.buildActivity(ConnectCloseActivity::class.java, close).setup().destroy()   // it finishes at once
    // stored until a callback is set
    controller.setCallback { results += it }
    // The result built from the link pairs the token with the session id that was handed to the
    // requestToken callback.
    assertEquals(PriradorResult.Success("tk-1", sessionId), results.single())

    // NO_WRAP keeps line breaks out of the encoded JSON, so it can sit in the query string as a
    // single value.
    val error = Base64.encodeToString(
      """{"errorType":"verify","errorCode":7001,"errorMessage":"bad otp"}""".toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
    controller.launchActivity(activity, Intent(Intent.ACTION_VIEW, Uri.parse("prirador.appid1://prirador/close?error=$error")))
    // the activity is not resumed under this controller yet: the result waits for the next resume
    assertEquals(1, results.size)
    activityController.pause().resume()
    // The lowercase errorType "verify" maps to ErrorType.VERIFY, and the code and message come
    // across from the encoded JSON unchanged.
    assertEquals(PriradorResult.Error(ErrorType.VERIFY, 7001, "bad otp", sessionId), results[1])

    // online, but no browser serves custom tabs here
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    // Marks the active network as having internet capability, so startLogin sees the device as
    // online.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
      ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    runBlocking { controller.startLogin(LoginPageParams(extraQueryParams = mapOf("email" to "x@example.com"))) }
    // The refusal is delivered later, so the test waits for a third result and then reads its
    // code.
    val refused = await("start error") { results.getOrNull(2) } as PriradorResult.Error
    assertEquals(9121, refused.errorCode)
  }

  @Test
  fun socketMessagesAreAnsweredOnTheSocket() {
    val service = Robolectric.buildService(ConnectService::class.java).create().get()
    // The last argument supplies the ConnectService the client works with.
    val client = ConnectSocketClient(URI(server.url("/").toString()), context, "room-7") { service }
    // Calling this listener feeds a message to the client as if it had arrived on the socket.
    val messages = SocketEventListener(client, ConnectSocketClient.EVENT_MESSAGE)

    messages.call(JSONObject().put("event_name", "8"))
    // event_params holds the answered message as JSON text nested inside JSON, so its quotes
    // appear backslash-escaped.
    assertTrue(awaitEvent("native_lp_connect_events_sent", "appPackageName").contains("\\\"event_name\\\":\\\"8\\\""))

    messages.call(JSONObject().put("event_name", "42").put("event_value", JSONObject().put("url", server.url("/sna").toString())))
    val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    // Message 42 makes the client request a network. The test waits until the client's network
    // callback is registered and then reports a network as available.
    val callbacks = await("cellular request") { connectivity.networkCallbacks.takeIf { it.isNotEmpty() } }
    callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
    // The body fetched from the given URL, which contains "verified", is sent back in an event
    // together with the message name 42.
    assertTrue(awaitEvent("native_lp_connect_events_sent", "verified").contains("42"))

    messages.call(JSONObject().put("event_name", "45"))
    val requested = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
      .filter { it.action == WhatsAppOtpHandler.ACTION_OTP_REQUESTED }.map { it.`package` }
    // Message 45 sends an OTP request broadcast to both packages in this order.
    assertEquals(listOf("com.lanvedor", "com.lanvedor.w4b"), requested)
    val callerInfo = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
    // The caller info is a PendingIntent whose creator package is set to the first package that
    // was asked for a code.
    shadowOf(callerInfo).setCreatorPackage("com.lanvedor")
    PriradorZeroTapReceiver().onReceive(context, Intent(WhatsAppOtpIncomingIntentHandler.ACTION_OTP_RETRIEVED)
      .putExtra(WhatsAppOtpHandler.EXTRA_CALLER_INFO, callerInfo)
      .putExtra(WhatsAppOtpIncomingIntentHandler.EXTRA_CODE, "482913"))
    // The code the receiver got is reported in an event together with the message name 45.
    assertTrue(awaitEvent("native_lp_connect_events_sent", "482913").contains("45"))
  }

  @Test
  fun connectServiceRunsInTheForegroundAndTheCloseActivityFinishes() {
    // After onCreate and onStartCommand, the service must hold a foreground notification and must
    // have created its notification channel.
    val controller = Robolectric.buildService(ConnectService::class.java, Intent()).create().startCommand(0, 1)
    val service = controller.get()
    assertNotNull(shadowOf(service).lastForegroundNotification)
    assertNotNull(context.getSystemService(NotificationManager::class.java).getNotificationChannel("prirador_connect_channel"))
    // onBind hands back a binder that exposes the very same service instance.
    assertSame(service, (service.onBind(Intent()) as ConnectService.ConnectServiceBinder).service)

    val close = Robolectric.buildActivity(ConnectCloseActivity::class.java)
    close.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
    // The close activity finishes itself during setup, even with no intent extras.
    assertTrue(close.setup().get().isFinishing)
  }
}

/*
 * Runs PriradorServiceImpl and the TelraNix React Native module through the headless OTP and
 * silent-auth flows against a MockWebServer. setUp points PriradorSDK's base and event URLs at the
 * server. The server's dispatcher records each request and answers the state, merchant-config,
 * intent, OTP and silent-auth-status paths; stateCode and intentBody shape the replies per test.
 * Responses reach the test through a blocking queue filled by the initialize callback. Each test
 * waits until the init event has been sent before calling start.
 */
package com.prirador.v2.android.sdk

import android.app.Activity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import com.telranix.TelraNixModule
import com.telranix.TelraNixPackage
import org.json.JSONObject
import com.prirador.v2.android.sdk.dto.PriradorRequest
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.ResponseTypes
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PriradorServiceTest {
  private val server = MockWebServer()
  private val requests = CopyOnWriteArrayList<RecordedRequest>()
  /**
   * Filled by the service callback and drained by next, which blocks for each response in order.
   */
  private val responses = LinkedBlockingQueue<PriradorResponse>()
  /**
   * The dispatcher reads this on every state request, so setting it before startService makes the
   * state fetch fail with that status.
   */
  private var stateCode = 200
  /**
   * Served as the body of the intent call. Tests set it before start, and it decides the channel
   * and any silent-auth URL.
   */
  private var intentBody = ""

  private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

  /**
   * A null intent becomes the bare word null in the template, which is a JSON null, while a URL is
   * quoted; for example, quantumLeap("OTP", null) yields "intent":null.
   */
  private fun quantumLeap(channel: String, intent: String?) =
    """{"asId":"as-1","channel":"$channel","channelAuthToken":"ct-1","intent":${intent?.let { "\"$it\"" }},
       "pollingRequired":true,"state":"st-1","uid":"u-1","communicationMode":"SMS",
       "timerSettings":{"interval":50,"timeout":3000}}"""

  private val oneTap = """{"token":"tok-9","merchantUserInfo":{"token":"tok-9","idToken":"id-9",
       "identities":[{"channel":"OTP","methods":["SMS"]}]}}"""

  @Before
  fun setUp() {
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        val path = request.path!!
        return when {
          // Any stateCode other than 200 is returned with a message body and that status instead
          // of the state.
          path.startsWith("/v2/state") -> if (stateCode == 200) json("""{"state":"st-1"}""") else json("""{"message":"down"}""").setResponseCode(stateCode)
          path.startsWith("/v2/lp/merchant/config/st-1") -> json(
            """{"channelConfig":[{"identifierType":"MOBILE","channel":[{"name":"OTP","type":"INPUT"}]}],
               "merchant":{"config":{"isSilentAuthEnabled":true,"transactionProximity":0}}}""")
          path.startsWith("/v3/lp/user/transaction/intent/st-1") -> json(intentBody)
          path.startsWith("/v3/lp/user/transaction/otp/st-1") ->
            json("""{"authDetail":{"status":"SUCCESS","token":"tok-9"},"oneTap":$oneTap}""")
          path.startsWith("/v3/lp/user/transaction/silent-auth-status/st-1") ->
            json("""{"authDetail":{"status":"SUCCESS","token":"tok-9"},"oneTap":$oneTap,"quantumLeap":${quantumLeap("SILENT_AUTH", null)}}""")
          else -> MockResponse()
        }
      }
    }
    server.start()
    PriradorSDK.baseUrl = server.url("/").toString()
    PriradorSDK.eventUrl = server.url("/events/").toString()
  }

  @After
  fun tearDown() = server.shutdown()

  private fun startService(): PriradorServiceImpl {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return PriradorServiceImpl(activity, "APP42").also { it.initialize { r -> responses += r } }
  }

  /**
   * Waits up to 10 seconds. A timeout yields null, and the !! then fails the test.
   */
  private fun next() = responses.poll(10, TimeUnit.SECONDS)!!

  /**
   * Rechecks the recorded requests every 20 ms for up to 10 seconds without idling any looper, and
   * returns the first one whose path contains part.
   */
  private fun awaitRequest(part: String): RecordedRequest {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      requests.firstOrNull { it.path!!.contains(part) }?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("no request for $part")
  }

  /**
   * Without an OTP the request starts a flow; with one, it verifies the code sent for the flow
   * already started.
   */
  private fun phoneRequest(otp: String? = null) = PriradorRequest().apply {
    setPhone("9876543210", "+91")
    otp?.let { setOtp(it) }
  }

  @Test
  fun initiateThenVerifyOtp() {
    val service = startService()
    awaitRequest("native_init_headless")
    intentBody = """{"quantumLeap":${quantumLeap("OTP", null)}}"""
    service.start(phoneRequest())
    val initiate = next()
    assertEquals(ResponseTypes.INITIATE, initiate.responseType)
    // The request id is the channelAuthToken from quantumLeap, and the delivery channel is its
    // communicationMode.
    assertEquals("ct-1", initiate.response!!.getString("requestId"))
    assertEquals("SMS", initiate.response!!.getString("deliveryChannel"))
    val intentRequest = awaitRequest("/intent/st-1").body.readUtf8()
    // the channel comes from the merchant config, the app id from the service
    assertTrue(intentRequest.contains("\"channel\":\"OTP\"") && intentRequest.contains("\"appId\":\"APP42\""))

    service.start(phoneRequest("123456"))
    val verified = next()
    assertEquals(ResponseTypes.ONETAP, verified.responseType)
    assertEquals("id-9", verified.response!!.getJSONObject("data").getString("idToken"))
    val otpRequest = awaitRequest("/otp/st-1").body.readUtf8()
    // The verify call reuses the channelAuthToken and asId kept from the initiate response.
    assertTrue(otpRequest.contains("\"otp\":\"123456\"") && otpRequest.contains("\"token\":\"ct-1\"") && otpRequest.contains("\"asId\":\"as-1\""))
  }

  @Test
  fun telraNixModuleRunsTheHeadlessFlowForJs() {
    val host = ReactTestHost()
    val module = appPackage<TelraNixPackage>().createNativeModules(host.context).single() as TelraNixModule
    // The host is resumed with an activity, so the module has a current activity to run the
    // service on.
    host.context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    module.initialize("APP42")
    awaitRequest("native_init_headless")
    intentBody = """{"quantumLeap":${quantumLeap("OTP", null)}}"""

    module.start(JavaOnlyMap.of("phone", "9876543210", "countryCode", "+91"))
    // Each response is emitted to JS as an onResponse event carrying a token and the response JSON
    // as a string.
    val sent = host.awaitEvents("onResponse", 1).last() as ReadableMap
    assertEquals("ct-1", sent.getString("token"))
    assertEquals("INITIATE", JSONObject(sent.getString("response")!!).getString("responseType"))
    module.start(JavaOnlyMap.of("phone", "9876543210", "countryCode", "+91", "otp", "123456"))
    val verified = host.awaitEvents("onResponse", 2).last() as ReadableMap
    // After verification, the token is the one from the OTP response rather than the channel token
    // ct-1.
    assertEquals("tok-9", verified.getString("token"))

    // The commit is expected to be logged as an event whose params include the order details.
    module.commit(JavaOnlyMap.of("orderId", "o-1"), "u-1", "ct-1")
    assertTrue(awaitRequest("native_headless_merchant_commit").requestUrl!!.queryParameter("event_params")!!.contains("o-1"))
  }

  @Test
  fun silentAuthIsPolledToItsResult() {
    val service = startService()
    awaitRequest("native_init_headless")
    // This time the intent is a URL on the server, so the flow continues without user input after
    // the INITIATE response.
    intentBody = """{"quantumLeap":${quantumLeap("SILENT_AUTH", server.url("/sna").toString())}}"""
    service.start(phoneRequest())
    val initiate = next()
    assertEquals(ResponseTypes.INITIATE, initiate.responseType)
    assertEquals("SILENT_AUTH", initiate.response!!.getString("authType"))
    // A second response arrives unprompted, from polling the silent-auth status path, whose
    // SUCCESS body carries token tok-9.
    val result = next()
    assertEquals(ResponseTypes.ONETAP, result.responseType)
    assertEquals("tok-9", result.response!!.getJSONObject("data").getString("token"))
  }

  @Test
  fun stateFailureIsRetriedOnceThenReported() {
    stateCode = 503
    startService()
    val failed = next()
    assertEquals(ResponseTypes.FAILED, failed.responseType)
    assertEquals(5003, failed.statusCode)
    // Two state requests show that one retry follows the first 503 before FAILED is reported.
    assertEquals(2, requests.count { it.path!!.startsWith("/v2/state") })
  }
}

/*
 * Runs the event SDK's React module against a mock HTTP server. Each test starts online and ends
 * by shutting down the SDK and the server. init sends a JSON config aimed at the server and waits
 * for the promise, expecting null. count reads one type's pending or failed total from the SDK
 * storage. events decodes a request body into its events array, undoing LZ4 framing when
 * Content-Encoding says so. The tests cover field filtering, batching and compression, events
 * tracked before init, retries and drops, log forwarding to JS, network monitoring and the proxy
 * module's step lists.
 */
package com.evtetec

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.garvario.horizon.HorizonSDK
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.utils.NetworkMonitorImpl
import com.lornetra.HorizonProxy.HorizonProxyModule
import com.lornetra.HorizonProxy.HorizonProxyPackage
import com.lornetra.NetworkLogger.NetworkEventListener
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.jpountz.lz4.LZ4FrameInputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class HorizonModuleTest {
  private val host = ReactTestHost()
  private val module = HorizonPackage().createNativeModules(host.context).single() as HorizonModule
  private val server = MockWebServer()
  /**
   * Its shadow lets withInternet change what the active network reports.
   */
  private val connectivity = host.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  @Before
  fun online() = withInternet(true)

  @After
  fun stop() {
    HorizonSDK.shutdown()
    server.shutdown()
  }

  private fun withInternet(internet: Boolean) {
    val caps = ShadowNetworkCapabilities.newInstance()
    // Capabilities start empty, so leaving out the internet capability makes the active network
    // look offline.
    if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
  }

  private fun waitUntil(check: () -> Boolean) {
    // Polls every 20 ms and fails with "timed out" once ten seconds pass.
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
      assertTrue("timed out", System.currentTimeMillis() < end)
      Thread.sleep(20)
    }
  }

  private fun init(batchSize: Int, compression: Boolean, maxRetries: Int = 3, paths: String = "{}", whileStarting: () -> Unit = {}) {
    // Values are spliced in raw, so paths must already be JSON; reducedBatchSize, timerInterval
    // and retryDelay are the same for every test.
    val config = """{"url":"${server.url("/events")}","parallelism":2,"batchSize":$batchSize,"reducedBatchSize":1,
      "maxRetries":$maxRetries,"timerInterval":60000,"retryDelay":100,"compressionEnabled":$compression,
      "pathsByEventName":$paths}"""
    val promise = RecordingPromise()
    module.init(config, promise)
    // whileStarting runs after init is called but before its promise is awaited, letting a test
    // act during start-up.
    whileStarting()
    waitUntil { promise.settled }
    assertNull(promise.resolved)
  }

  private fun count(failed: Boolean, type: EventType): Long = runBlocking {
    // runBlocking takes the first value of the storage flow as the current count.
    val storage = HorizonSDK.dependencyContainer!!.eventStorageLazy.value
    (if (failed) storage.getFailedEventCount(type) else storage.getPendingCount(type)).first()
  }

  private fun events(request: RecordedRequest?): List<JSONObject> {
    val bytes = request!!.body.readByteArray()
    // Example: a header of LZ4 means the body is an LZ4 frame, decoded before parsing; any other
    // header is read as UTF-8 text.
    val text = if (request.getHeader("Content-Encoding") == "LZ4") LZ4FrameInputStream(bytes.inputStream()).readAllBytes().decodeToString() else bytes.decodeToString()
    val array = JSONObject(text).getJSONArray("events")
    return (0 until array.length()).map { array.getJSONObject(it) }
  }

  @Test
  fun trackedEventsAreFilteredStoredBatchedAndSentCompressed() {
    server.enqueue(MockResponse())
    // The paths entry names user -> password for login events; the test expects that nested field
    // removed before sending.
    init(batchSize = 2, compression = true, paths = """{"login":["user -> password"]}""")
    module.setHeaders("""{"x-app":"test"}""")
    module.track("app_open", """{"screen":"home"}""", "EVENTS_V1", RecordingPromise())
    val promise = RecordingPromise()
    module.track("login", """{"user":{"id":7,"password":"secret"}}""", "EVENTS_V1", promise)
    assertTrue(promise.settled)
    // An unknown type string throws IllegalArgumentException rather than rejecting the promise.
    assertThrows(IllegalArgumentException::class.java) { module.track("x", "{}", "EVENTS_V9", RecordingPromise()) }

    // With batchSize 2 the two events go out together in one compressed request.
    val request = server.takeRequest(10, TimeUnit.SECONDS)
    assertEquals("test", request!!.getHeader("x-app"))
    assertEquals("LZ4", request.getHeader("Content-Encoding"))
    val sent = events(request).associateBy { it.getString("event_type") }
    assertEquals(setOf("app_open", "login"), sent.keys)
    val login = sent.getValue("login").getJSONObject("data")
    assertEquals(7, login.getJSONObject("user").getInt("id"))
    assertFalse(login.getJSONObject("user").has("password"))
    // A first send has failure_count 0 and a positive device_timestamp.
    assertEquals(0, login.getInt("failure_count"))
    assertTrue(login.getLong("device_timestamp") > 0)
    // Pending EVENTS_V1 falls to zero once the server takes the batch.
    waitUntil { count(failed = false, type = EventType.EVENTS_V1) == 0L }
  }

  @Test
  fun eventsTrackedBeforeAndRightAfterInitAreSent() {
    server.enqueue(MockResponse())
    val track = { names: IntRange -> names.forEach { module.track("e$it", "{}", "EVENTS_V1", RecordingPromise()) } }
    track(1..5)
    // Five events before init and five during start-up arrive together, as batchSize 10 holds them
    // all.
    init(batchSize = 10, compression = false) { track(6..10) }
    assertEquals((1..10).map { "e$it" }.toSet(),
      events(server.takeRequest(10, TimeUnit.SECONDS)).map { it.getString("event_type") }.toSet())
  }

  @Test
  fun failedBatchesAreMarkedRetriedAndDroppedAfterMaxRetriesOrBadRequest() {
    // The first attempt gets 500 and the retry gets the default 200.
    server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
    server.enqueue(MockResponse())
    init(batchSize = 1, compression = false, maxRetries = 2)
    module.track("purchase", """{"amount":5}""", "EVENTS_V2", RecordingPromise())

    assertEquals(0, events(server.takeRequest(10, TimeUnit.SECONDS)).single().getJSONObject("data").getInt("failure_count"))
    // The resent copy carries failure_count 1 and a reason starting with the 500 status.
    val retried = events(server.takeRequest(10, TimeUnit.SECONDS)).single().getJSONObject("data")
    assertEquals(1, retried.getInt("failure_count"))
    assertTrue(retried.getString("last_failure_reason").startsWith("Server error (500)"))
    waitUntil { count(failed = true, type = EventType.EVENTS_V2) == 0L }

    // a second failure reaches maxRetries, a 400 is never retried
    server.enqueue(MockResponse().setResponseCode(500))
    server.enqueue(MockResponse().setResponseCode(500))
    server.enqueue(MockResponse().setResponseCode(400))
    module.track("cart", "{}", "EVENTS_V2", RecordingPromise())
    // cart uses requests 3 and 4, both 500, which reaches maxRetries 2 and stops further sends.
    waitUntil { server.requestCount == 4 }
    module.track("bad", "{}", "EVENTS_V1", RecordingPromise())
    // bad gets the 400 as request 5 and is dropped without a retry.
    waitUntil { server.requestCount == 5 }
    // Waiting well past the configured retryDelay of 100 shows that no sixth request follows.
    Thread.sleep(600)
    assertEquals(5, server.requestCount)
    // Dropped events leave nothing in the failed store for either type.
    assertEquals(0L, count(failed = true, type = EventType.EVENTS_V2))
    assertEquals(0L, count(failed = true, type = EventType.EVENTS_V1))
  }

  @Test
  fun logLevelAndListenersControlLogEventsToJs() {
    init(batchSize = 10, compression = false)
    val flushed = "EventManager:: flushing events"
    module.flushEvents()
    // Before any level is set, flushing sends no such line to JS.
    assertEquals(0, host.eventsNamed("Log").count { it == flushed })
    module.setLogLevel("BASIC")
    module.setLogLevel("LOUD")
    module.flushEvents()
    // After the level calls, one flush sends exactly one line.
    assertEquals(1, host.eventsNamed("Log").count { it == flushed })
    module.removeListeners(1)
    module.flushEvents()
    // After removeListeners the count stays the same, so forwarding has stopped.
    assertEquals(1, host.eventsNamed("Log").count { it == flushed })
    module.addListener("Log")
    module.addListener("Log")
    module.flushEvents()
    // Two addListener calls still forward each line only once.
    assertEquals(2, host.eventsNamed("Log").count { it == flushed })
  }

  @Test
  fun networkMonitorFollowsConnectivity() {
    val monitor = NetworkMonitorImpl(host.context)
    // Connected from the start, since setup gave the active network internet.
    assertTrue(monitor.isConnected.value)
    val callback = shadowOf(connectivity).networkCallbacks.last()
    // Losing the only network disconnects, and its return reconnects.
    callback.onLost(connectivity.activeNetwork!!)
    assertFalse(monitor.isConnected.value)
    callback.onAvailable(connectivity.activeNetwork!!)
    assertTrue(monitor.isConnected.value)
    // Wi-Fi hands over to cellular: the first network is lost after the second came up.
    val cellular = ShadowNetwork.newInstance(100)
    callback.onAvailable(cellular)
    callback.onLost(connectivity.activeNetwork!!)
    assertTrue(monitor.isConnected.value)
    // Losing the last remaining network disconnects.
    callback.onLost(cellular)
    assertFalse(monitor.isConnected.value)

    withInternet(false)
    // A monitor made while the active network lacks internet starts disconnected.
    assertFalse(NetworkMonitorImpl(host.context).isConnected.value)
  }

  @Test
  fun proxyTrackAddsTheRecordedStepsToFailedApiEvents() {
    server.enqueue(MockResponse())
    init(batchSize = 2, compression = false)
    // Records two steps under req-9 before the proxy tracks an event with that request_id.
    NetworkEventListener.eventsByRequestId.put("req-9", CopyOnWriteArrayList(listOf("callStart", "callFailed")))
    val proxy = HorizonProxyPackage().createNativeModules(host.context).single() as HorizonProxyModule
    proxy.track("api_failed_event", """{"request_id":"req-9"}""", "EVENTS_V1", RecordingPromise())
    proxy.track("api_failed_event", """{"no_id":true}""", "EVENTS_V1", RecordingPromise())
    val sent = events(server.takeRequest(10, TimeUnit.SECONDS)).map { it.getJSONObject("data") }
    // The steps are attached in recorded order, and the event without request_id gets none.
    assertEquals("callFailed", sent.first { it.has("request_id") }.getJSONArray("steps").getString(1))
    assertFalse(sent.first { it.has("no_id") }.has("steps"))
  }
}

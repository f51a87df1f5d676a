/*
 * Drives the app's OkHttp client, built by UserAgentClientFactory, against a local MockWebServer.
 * Spoof rules rewrite URL prefixes onto the server. Requests that carry trace headers come back
 * with an X-latency-logs JSON header, and listener events are recorded under their request_id.
 * Requests without those headers get neither. Rules live in the shared ApiSpooferController, so
 * tearDown clears them and shuts the server after every test.
 */
package com.lornetra.NetworkLogger

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
  /**
   * Started as the object is built, so its URL can go into rules before a test's first request.
   */
  private val server = MockWebServer().apply { start() }
  private val client = UserAgentClientFactory(RuntimeEnvironment.getApplication()).createNewNetworkModuleClient()

  @After
  fun tearDown() {
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  @Test
  fun rewrittenCallCarriesItsLatencyLogsAndEvents() {
    // The list also holds an empty prefix and a bare number, yet the call still reaches the
    // server, so such entries do not stop the valid rules from applying.
    ApiSpooferController.applyRules("""[{"from":"https://api.example.test/v1","to":"${server.url("/local")}"},
      {"from":"https://api.example.test","to":"http://unused.invalid"}, {"from":"", "to":"x"}, 5]""")
    server.enqueue(MockResponse().setBody("hello").addHeader("x-kong-upstream-latency", "12"))
    val response = client.newCall(Request.Builder().url("https://api.example.test/v1/items?q=1")
      .header("trace_metric", "home").header("trace_payload_size", "true").header("request_id", "r1").build()).execute()

    assertEquals("/local/items?q=1", server.takeRequest().path)   // the longest matching prefix wins
    val logs = JSONObject(response.header("X-latency-logs")!!)
    // The body "hello" is 5 bytes, and the gzip size is -1 for this plain response.
    assertEquals(5, logs.getInt("response_body_size"))
    assertEquals(-1, logs.getInt("response_body_gzip_size"))
    // Read from the x-kong-upstream-latency header that the server set above.
    assertEquals(12, logs.getInt("kong_upstream_latency"))
    assertTrue(logs.getInt("total") >= 0)
    assertEquals("hello", response.body!!.string())
    assertTrue(NetworkEventListener.eventsByRequestId.get("r1").contains("responseHeadersEnd 200"))
  }

  @Test
  fun untracedCallIsLeftAloneAndBadRulesClearTheOldOnes() {
    ApiSpooferController.applyRules("""[{"from":"http://nowhere.invalid","to":"${server.url("/")}"}]""")
    // Text that fails to parse leaves no rules at all rather than keeping the earlier set.
    ApiSpooferController.applyRules("not json")
    assertTrue(ApiSpooferController.getRules().isEmpty())
    server.enqueue(MockResponse().setBody("ok"))
    val response = client.newCall(Request.Builder().url(server.url("/plain")).build()).execute()
    // A request with no trace headers gets no latency header added.
    assertNull(response.header("X-latency-logs"))
  }

  @Test
  fun aFailedPostIsNotSentAgain() {
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
    server.enqueue(MockResponse().setBody("second"))
    // OkHttp's own connection retry is off, so only the app's interceptors could send it again.
    val noRetry = client.newBuilder().retryOnConnectionFailure(false).build()
    assertThrows(IOException::class.java) {
      noRetry.newCall(Request.Builder().url(server.url("/order")).post("{}".toRequestBody()).build()).execute()
    }
    // A single recorded request shows the POST was not replayed after the disconnect, and the
    // queued second response stays unused.
    assertEquals(1, server.requestCount)
  }
}

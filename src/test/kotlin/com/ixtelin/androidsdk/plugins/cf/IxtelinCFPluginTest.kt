/*
 * Checks that the client-functions plugin sends no request until an activity starts, then fetches
 * exactly once per enabled plugin instance. The request path comes either from the default sync
 * route, with platform, user id and app version as query parameters, or from a configured s_cf_url
 * whose <app-id> placeholder is replaced by the app id.
 */
package com.ixtelin.androidsdk.plugins.cf

import android.app.Activity
import com.ixtelin.testing.IxtelinTestHost
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IxtelinCFPluginTest {
  private val server = MockWebServer().apply { start() }

  @After
  fun tearDown() = server.shutdown()

  @Test
  fun fetchesClientFunctionsOnceInForegroundFromTheDefaultOrConfiguredPath() {
    // Two responses are queued because only the two enabled initializations fetch; the disabled
    // one must send nothing, which the final count of 2 confirms.
    repeat(2) { server.enqueue(MockResponse().setBody("""{"configs":[]}""")) }
    var host = IxtelinTestHost(server)
    assertTrue(IxtelinCFPlugin().initialize(host.app, JSONObject()))
    host.idle()
    // Initialization alone does not sync; the fetch waits for an activity to come to the
    // foreground.
    assertEquals(0, server.requestCount)
    Robolectric.buildActivity(Activity::class.java).setup()
    host.idle()
    assertEquals("/v2/sync/app1/cf?platform=android&userId=${host.controller.deviceID}&version=100",
      server.takeRequest(5, TimeUnit.SECONDS)!!.path)

    host = IxtelinTestHost(server, JSONObject().put("s_cf_url", "https://apis.host.example/v3/<app-id>/functions"))
    // With cfs_enabled set to false, initialize returns false and the plugin sends no request.
    assertFalse(IxtelinCFPlugin().initialize(host.app, JSONObject().put("cfs_enabled", false)))
    assertTrue(IxtelinCFPlugin().initialize(host.app, JSONObject()))
    Robolectric.buildActivity(Activity::class.java).setup()
    host.idle()
    // The configured URL's host is ignored here and only its path reaches the mock server, with
    // app1 in place of the placeholder.
    assertEquals("/v3/app1/functions", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
    assertEquals(2, server.requestCount)
  }
}

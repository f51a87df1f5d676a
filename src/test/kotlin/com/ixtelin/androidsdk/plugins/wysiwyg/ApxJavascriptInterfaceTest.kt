/*
 * Checks the WebView bridge. Its appId and api properties return config URLs built for app id
 * app1, and api also adds the device id. onMessage parses a JSON page message into an SDK event
 * named by its type, with the whole message as event data, and drops text that is not JSON.
 */
package com.ixtelin.androidsdk.plugins.wysiwyg

import com.ixtelin.testing.IxtelinTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApxJavascriptInterfaceTest {

  @Test
  fun pageGetsTheAppsConfigUrlsAndItsMessagesReachTheSdk() {
    val host = IxtelinTestHost(recorded = arrayOf("wysiwyg_events"))
    val bridge = ApxJavascriptInterface()
    assertEquals("https://sse.example/v1/api/sse-ui-config?appId=app1", bridge.appId)
    assertEquals("https://sse.example/v1/api/art-config?appId=app1&deviceId=${host.controller.deviceID}", bridge.api)
    bridge.onMessage("""{"type":"element_selected","path":"#buy"}""")
    // Text that is not JSON is dropped without an event, so exactly one event is recorded.
    bridge.onMessage("not json")
    assertEquals("#buy", host.events.single().jsonData.getString("path"))
    assertTrue(host.events.all { it.eventName == "element_selected" })
  }
}

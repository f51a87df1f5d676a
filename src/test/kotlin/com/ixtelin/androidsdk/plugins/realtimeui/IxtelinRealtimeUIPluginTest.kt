/*
 * Checks the in-app message plugin. It stays off unless real_time_actions_enabled is true, and
 * syncs its configs when an activity starts. It then shows a configured message as a dialog, never
 * a second copy while one is on screen, and logs shown and dismissed events. While the app is in
 * the background it refuses to show and logs the reason instead.
 */
package com.ixtelin.androidsdk.plugins.realtimeui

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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IxtelinRealtimeUIPluginTest {
  private val server = MockWebServer().apply { start() }

  @After
  fun tearDown() = server.shutdown()

  @Test
  fun fetchedInAppMessageIsShownOnceAtATimeAndOnlyInForeground() {
    // m1 is enabled with auto_dismiss false, so its dialog stays up until dismissed; m2 is
    // disabled and only has to be skipped while parsing.
    server.enqueue(MockResponse().setBody("""{"configs":[
      {"enabled":true,"_id":"m1","meta":{"type":"IN_APP","name":"promo"},
       "terminate_info":{"auto_dismiss":false,"duration":0},"ui":{"html":"<b>Sale</b>"}},
      {"enabled":false,"_id":"m2"}]}"""))
    val host = IxtelinTestHost(server, JSONObject(), "app_events")
    // Without real_time_actions_enabled, initialize returns false.
    assertFalse(IxtelinRealtimeUIPlugin().initialize(host.app, JSONObject()))
    assertTrue(IxtelinRealtimeUIPlugin().initialize(host.app, JSONObject().put("real_time_actions_enabled", true)))
    val activity = Robolectric.buildActivity(Activity::class.java).setup()
    host.idle()
    // This plugin sends version=173, not the 100 seen in the other plugins' sync paths.
    assertEquals("/v2/sync/app1/rta?platform=android&userId=${host.controller.deviceID}&version=173",
      server.takeRequest(5, TimeUnit.SECONDS)!!.path)

    // Two show requests for m1 before idling give a single shown event, because a message already
    // on screen is not shown again.
    repeat(2) { host.post("IN_APP", "", JSONObject().put("uuid", "m1")) }
    host.idle()
    assertEquals(1, host.named("inapp_shown").size)
    assertEquals("m1", host.named("inapp_shown")[0]!!.getString("id"))
    // Dismissing the dialog as a user would produces the dismissed event after the next idle.
    ShadowDialog.getLatestDialog().dismiss()
    host.idle()
    assertEquals(1, host.named("inapp_dismissed").size)

    // After pause and stop the app counts as in the background.
    activity.pause().stop()
    host.post("IN_APP", "", JSONObject().put("uuid", "m1"))
    host.idle()
    assertEquals("App is in background", host.named("apx_inapp_show_failed").single()!!.getString("reason"))
    // The refused attempt adds no shown event, so the count stays at one.
    assertEquals(1, host.named("inapp_shown").size)
  }
}

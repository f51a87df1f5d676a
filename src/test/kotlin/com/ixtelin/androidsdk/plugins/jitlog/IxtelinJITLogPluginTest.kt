/*
 * Runs the JIT log plugin end to end. Starting an activity syncs its configs. A JIT_LOG event
 * naming a config id then logs an event named after that config's meta name. Its attributes come
 * from static values, SharedPreferences values with a default, or keys picked from a JSON response
 * fetched from a URL. A config whose min_version is above the app version, 100 in the sync path,
 * logs nothing.
 */
package com.ixtelin.androidsdk.plugins.jitlog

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
class IxtelinJITLogPluginTest {
  private val server = MockWebServer().apply { start() }

  @After
  fun tearDown() = server.shutdown()

  /**
   * Builds one config from raw JSON entry objects joined with commas into the entries array;
   * minVersion is compared with the app version 100, so 100 passes and 101 does not.
   */
  private fun config(id: String, minVersion: Int, vararg entries: String) =
    """{"enabled":true,"_id":"$id","meta":{"type":"JIT_LOG","name":"log_$id"},
       "lg_evt":{"kind":"ae","min_version":$minVersion,"entries":[${entries.joinToString()}]}}"""

  @Test
  fun jitLogEventLogsStaticPreferenceAndFetchedAttributes() {
    val static = """{"t":"s","vals":[{"n":"items","dt":"int","v":3}]}"""
    val pref = """{"t":"pf","pff":"shop","vals":[{"pfk":"tier_pref","n":"tier","pfdt":"string","pfdv":"none"}]}"""
    val fetched = """{"t":"u","u":"${server.url("/profile")}","keys":["plan","extra"]}"""
    // Two responses are served in order: the config sync first, then the profile fetched for j2's
    // URL entry.
    server.enqueue(MockResponse().setBody(
      """{"configs":[${config("j1", 0, static, pref)},${config("j2", 100, static, fetched)},${config("j3", 101, static)}]}"""))
    server.enqueue(MockResponse().setBody("""{"plan":"gold","extra":{"x":1},"skip":2}"""))
    val host = IxtelinTestHost(server, JSONObject(), "app_events")
    // commit writes synchronously, so the stored value is there before j1 is logged and replaces
    // the entry's default of none.
    host.app.getSharedPreferences("shop", 0).edit().putString("tier_pref", "stored").commit()
    assertTrue(IxtelinJITLogPlugin().initialize(host.app, JSONObject()))
    Robolectric.buildActivity(Activity::class.java).setup()
    host.idle()
    assertEquals("/v2/sync/app1/jit?platform=android&userId=${host.controller.deviceID}&version=100",
      server.takeRequest(5, TimeUnit.SECONDS)!!.path)

    host.post("JIT_LOG", "", JSONObject().put("uuid", "j1"))
    // j1 has only static and preference entries, so its event is logged during post, without idle.
    val logged = host.named("log_j1").single()!!
    assertEquals(3, logged.getInt("items"))
    assertEquals("stored", logged.getString("tier"))

    host.post("JIT_LOG", "", JSONObject().put("uuid", "j2"))
    // j2 waits on its URL fetch, which runs on the SDK's background thread, so idle is needed
    // before its event appears.
    host.idle()
    val withServerValues = host.named("log_j2").single()!!
    assertEquals("gold", withServerValues.getString("plan"))
    // The nested object extra {"x":1} is flattened into the dotted key extra.x, and only the
    // listed keys are kept, so skip is dropped.
    assertEquals(1, withServerValues.getInt("extra.x"))
    assertFalse(withServerValues.has("skip"))

    host.post("JIT_LOG", "", JSONObject().put("uuid", "j3"))
    // min_version 101 is above app version 100, so j3 is skipped.
    assertTrue(host.named("log_j3").isEmpty())
  }
}

/*
 * Checks that the React Native module dismisses inline messages already on screen when a
 * navigation event arrives, and stops doing so once its host is destroyed. UIManager is set up
 * directly, with app version 173 and two inline tooltip configs, so no sync request is needed. The
 * package must yield exactly one native module, the RTM module.
 */
package com.ixtelin.reactnativesdk.plugins.rtm

import com.ixtelin.androidsdk.plugins.realtimeui.UIManager
import com.ixtelin.testing.IxtelinTestHost
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RNIxtelinRTMModuleTest {

  /**
   * Builds an enabled IN_LINE tooltip config that never dismisses itself, so only navigation can
   * remove it.
   */
  private fun inline(id: String) = """{"enabled":true,"_id":"$id","meta":{"type":"IN_LINE","name":"tip_$id"},
    "terminate_info":{"auto_dismiss":false,"duration":0},"ui":{"display_type":"tooltip","html":"<i>$id</i>"}}"""

  @Test
  fun navigationRemovesTheInlineMessagesShownUntilTheHostIsDestroyed() {
    val host = IxtelinTestHost(recorded = arrayOf("app_events"))
    UIManager.getInstance().init(host.app, 173)
    UIManager.getInstance().parseConfig(JSONObject("""{"configs":[${inline("n1")},${inline("n2")}]}"""))
    val module = appPackage<RNIxtelinRTMPackage>()
      .createNativeModules(ReactTestHost().context).single() as RNIxtelinRTMModule

    host.post("IN_LINE", "", JSONObject().put("uuid", "n1"))
    host.post("navigation_events", "Home")
    // Dismissal runs on a later looper pass, so nothing is dismissed until idle.
    assertEquals(0, host.named("inline_dismissed").size)
    host.idle()
    assertEquals("n1", host.named("inline_dismissed").single()!!.getString("id"))

    // After onHostDestroy, navigation no longer dismisses: n2 is still shown, making two shown
    // events, but dismissed stays at one.
    module.onHostDestroy()
    host.post("IN_LINE", "", JSONObject().put("uuid", "n2"))
    host.post("navigation_events", "Cart")
    host.idle()
    assertEquals(2, host.named("inline_shown").size)
    assertEquals(1, host.named("inline_dismissed").size)
  }
}

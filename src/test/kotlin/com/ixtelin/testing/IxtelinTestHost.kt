/*
 * Shared fixture for the SDK plugin tests. It initializes the SDK core for app id app1 and, when
 * given a MockWebServer, points both its api and realtime hosts at it. It registers one listener
 * per recorded event type to collect dispatched events in order. Tests post events through the
 * controller, call idle to run queued work, and read events back by name.
 */
package com.ixtelin.testing

import android.os.HandlerThread
import android.os.Looper
import com.ixtelin.androidsdk.core.EventListener
import com.ixtelin.androidsdk.core.IxtelinSDK
import com.ixtelin.androidsdk.core.SDKController
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the Ixtelin core with both hosts on a local server (if given), and records the events of the given types. */
class IxtelinTestHost(server: MockWebServer? = null, services: JSONObject = JSONObject(), vararg recorded: String) {
  val app = RuntimeEnvironment.getApplication()
  val events = mutableListOf<BaseIxtelinEvent>()
  val controller: SDKController = SDKController.getInstance()

  init {
    // The trailing slash is trimmed so request paths join on cleanly; with no server the host is
    // null and putOpt leaves both host keys out.
    val host = server?.url("/")?.toString()?.trimEnd('/')
    IxtelinSDK.init(app, "app1", JSONObject().putOpt("api_host", host).putOpt("rta_host", host).put("services", services))
    // Listeners are registered right after init, so only events dispatched from then on are
    // captured.
    recorded.forEach { controller.registerToEvent(it, EventListener { e -> events += e }) }
  }

  /**
   * Returns each matching event's additional_info object, or null for an event without one, as
   * optJSONObject gives.
   */
  fun named(name: String) = events.filter { it.eventName == name }.map { it.jsonData.optJSONObject("additional_info") }

  fun post(type: String, name: String, data: JSONObject = JSONObject()) = controller.dispatchEvent(BaseIxtelinEvent(type, name, data))

  /** Runs what is due on the SDK's background thread, then on the main thread. */
  fun idle() {
    // The SDK's worker is found by thread name and cast to HandlerThread to reach its looper. It
    // is drained first because results it posts to the main thread run only in the main-looper
    // idle that follows.
    Thread.getAllStackTraces().keys.filter { it.name == "ixtelin-background" && it.isAlive }
      .forEach { shadowOf((it as HandlerThread).looper).idle() }
    shadowOf(Looper.getMainLooper()).idle()
  }
}

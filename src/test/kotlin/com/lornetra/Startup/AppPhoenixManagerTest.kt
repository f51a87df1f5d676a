/*
 * Tests AppPhoenixManager as the Phoenix delegate. Events it receives are published to the event
 * service, which is redirected to a MockWebServer. They go out as app_generic_events_v1 entries
 * with platform and anonymity fields added and fetch_url removed, while the black-listed event is
 * never sent. The second test puts ChainedUncaughtExceptionHandler over a recording handler. Only
 * a CppException about the wrong bytecode version deletes the downloaded bundle and its saved
 * manifest, and every exception still reaches the earlier handler.
 */
package com.lornetra.Startup

import android.app.Application
import android.content.Context
import com.facebook.jni.CppException
import com.lornetra.BuildConfig
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.testing.redirect
import com.miterix.Phoenix
import com.miterix.PhoenixSharedPreference
import com.miterix.PhoenixUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPhoenixManagerTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()

  @Before
  fun setUp() {
    // Gives the package a fixed version name, the same one the crash test writes as appVersion
    // into the saved manifest.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "26.6.4"
    server.start()
    // Replaced before each test so coroutines on the app scope get a live scope, and a failing
    // child does not cancel it.
    AppCoroutineManager.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Sends requests for the event service base URL to the mock server.
    redirect(server, BuildConfig.EVENT_SERVICE_BASE_URL)
  }

  @After
  fun tearDown() {
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  @Test
  fun phoenixEventsArePublishedWithTheAppsContext() {
    // Two responses are queued although only one request is expected; the 500 ms wait at the end
    // checks that no second one arrives.
    repeat(2) { server.enqueue(MockResponse().setResponseCode(200)) }
    val manager = AppPhoenixManager(app)
    manager.onEvent("SHARED_DEFAULT_BUNDLE", JSONObject().put("reason", "rollback"))
    manager.onEvent("UPDATE_STATUS", JSONObject().put("fetch_url", "https://phoenix.invalid/check").put("js_version", 1))

    // This request comes from the UPDATE_STATUS event only.
    val request = server.takeRequest(10, TimeUnit.SECONDS)!!
    assertEquals("/v2/publish-events", request.path)
    val event = JSONObject(request.body.readUtf8()).getJSONArray("events").getJSONObject(0)
    assertEquals("app_generic_events_v1", event.getString("event_type"))
    val data = event.getJSONObject("data")
    assertEquals("UPDATE_STATUS", data.getString("event_name"))
    assertEquals("android", data.getString("platfrom"))
    assertEquals("true", data.getString("is_anonymous"))
    assertFalse(data.has("fetch_url"))
    // The black-listed event is never published.
    assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
  }

  @Test
  fun bundleCrashClearsTheDownloadedBundleAndChainsToThePreviousHandler() {
    Phoenix.initialize("phoenix-test", "PROD")
    Phoenix.delegate = AppPhoenixManager(app)
    val bundle = File(app.filesDir, "phoenix/1-4/index.android.bundle").apply { parentFile!!.mkdirs(); writeText("broken") }
    PhoenixSharedPreference.save("cache_manifest_data", JSONObject(mapOf("appVersion" to "26.6.4", "jsVersion" to 1,
      "bundleVersion" to 4, "hash" to "ab", "status" to "INSTALLED")))
    // Sets PhoenixUtils' private static manifestLoaded field to false through reflection, so the
    // manifest saved just above is the one it loads next.
    PhoenixUtils::class.java.getDeclaredField("manifestLoaded").apply { isAccessible = true }.setBoolean(null, false)
    val prefs = app.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE)

    val seen = mutableListOf<Throwable>()
    val original = Thread.getDefaultUncaughtExceptionHandler()
    // only this thread's crashes: the app's start-up work may crash on its own threads meanwhile
    val testThread = Thread.currentThread()
    Thread.setDefaultUncaughtExceptionHandler { thread, t -> if (thread == testThread) seen.add(t) }
    try {
      // Installed after the recording handler, so the chained handler takes that one as the
      // handler to pass crashes on to.
      ChainedUncaughtExceptionHandler.addCustomExceptionHandler()
      val handler = Thread.getDefaultUncaughtExceptionHandler()!!
      handler.uncaughtException(Thread.currentThread(), CppException("unrelated failure"))
      handler.uncaughtException(Thread.currentThread(), IllegalStateException("Wrong bytecode version"))
      assertTrue(bundle.exists())
      // Only this CppException with the bytecode-version message removes both the bundle file and
      // the saved manifest.
      handler.uncaughtException(Thread.currentThread(), CppException("Wrong bytecode version. Expected 96"))
      assertFalse(bundle.exists())
      assertNull(prefs.getString("cache_manifest_data", null))
      // All three exceptions, including the one that caused the cleanup, were passed on to the
      // recording handler.
      assertEquals(3, seen.size)
    } finally {
      // Restores the real default handler even when an assertion above fails.
      Thread.setDefaultUncaughtExceptionHandler(original)
    }
  }
}

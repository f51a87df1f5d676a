/*
 * Robolectric checks MainApplication's startup and the features it wires up, against a
 * MockWebServer. serve answers requests by path prefix, and redirect points the app's API hosts at
 * that server. waitUntil polls in real time for work the app finishes on other threads. The tests
 * cover startup initialisers and memory warnings sent to JS, silent-push config refresh and its
 * cooldown, launch-intent spoof rules and mock-test parameters, and the homepage prefetch built
 * from a stored location and the served config. tearDown clears spoof rules and stops the server
 * after every test.
 */
package com.lornetra.Startup

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Base64
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.firebase.messaging.RemoteMessage
import com.lornetra.MainActivity
import com.lornetra.MainApplication
import com.lornetra.MemoryModule
import com.lornetra.MemoryPackage
import com.lornetra.FusedLocation.FusedLocationMain
import com.lornetra.FusedLocation.LocationStatusTypes
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.NetworkLogger.ApiUrlRewriteInterceptor
import com.lornetra.apiprefetch.factory.ApiPrefetchModuleFactory
import com.lornetra.modules.base.StorageManager
import com.lornetra.prefetchmodule.LayoutPrefetchModule
import com.lornetra.prefetchmodule.LayoutPrefetchPackage
import com.lornetra.services.ZMessageListenerService
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import com.lornetra.testing.redirect
import com.rendatra.FalconContextContainer
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartupTest {
  /**
   * Robolectric creates and starts this application before each test, so startup work is already
   * under way.
   */
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * Started only by serve; tests that never call it still shut it down in tearDown.
   */
  private val server = MockWebServer()
  private val prefs = app.getSharedPreferences("Zepto", Context.MODE_PRIVATE)

  @After
  fun tearDown() {
    // Clears spoof rules so they cannot rewrite URLs in a later test.
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  /**
   * Polls every 20 ms and fails with "timed out" after 10 seconds of wall-clock time.
   */
  private fun waitUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
      assertTrue("timed out", System.currentTimeMillis() < end)
      Thread.sleep(20)
    }
  }

  private fun serve(vararg routes: Pair<String, String>) {
    server.dispatcher = object : Dispatcher() {
      // The first route whose prefix matches wins, so "/Prod/api/v1/config?appId=..." is served by
      // the "/Prod/api/v1/config" route. Unmatched paths get 404.
      override fun dispatch(request: RecordedRequest) =
        routes.firstOrNull { request.path!!.startsWith(it.first) }?.let { MockResponse().setBody(it.second) }
          ?: MockResponse().setResponseCode(404)
    }
    // The dispatcher is set before start, so no request reaches the default queue.
    server.start()
  }

  @Test
  fun startRunsTheInitializersAndForwardsMemoryPressure() {
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() is ChainedUncaughtExceptionHandler)
    assertFalse(app.reactNativeHost.useDeveloperSupport)    // a release build has no dev menu or dev server
    assertTrue(OkHttpClientProvider.getOkHttpClient().interceptors.any { it is ApiUrlRewriteInterceptor })
    // Waits for startup work off the main thread to store the version number and set the Falcon
    // context.
    waitUntil { prefs.getInt("APP_VERSION_NUMBER", 0) == 714 && FalconContextContainer.context != null }
    assertEquals(LocationStatusTypes.NO_PERMISSION, FusedLocationMain.status)

    val host = ReactTestHost()
    // Creating the module is what makes memory events reach the host's recorded JS events.
    MemoryPackage().createNativeModules(host.context).single() as MemoryModule
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
    app.onLowMemory()
    // Expected order is TRIM_MEMORY_RUNNING_LOW first, with level 10 (that constant's value), then
    // onLowMemory with level 0.
    assertEquals(listOf(10, 0), host.eventsNamed("memoryWarning").map { (it as com.facebook.react.bridge.ReadableMap).getInt("level") })
  }

  @Test
  fun silentPushRefreshesTheConfigOnceWithinItsCooldown() {
    // Four features: one fully rolled out with data, one at rollout 0, one gated by
    // minAppVersions, and one null.
    val config = JSONObject("""{"data":{"version":3,"config":{
      "on":{"enabled":true,"rollout":100,"data":{"x":1}},
      "noRollout":{"enabled":true,"rollout":0},
      "tooNew":{"enabled":true,"rollout":100,"minAppVersions":{"26.6.4":900}},
      "off":null}}}""")
    serve("/Prod/api/v1/config" to config.toString())
    redirect(server, "https://api-gateway.grocery.example/")
    // Removes the last recorded action so the cooldown cannot skip the first push.
    prefs.edit().remove("silent_push_last_action").commit()
    val service = Robolectric.buildService(ZMessageListenerService::class.java).create().get()
    val push = RemoteMessage.Builder("sender@fcm").addData("actionType", "REFRESH_CONFIG").build()

    service.onMessageReceived(push)
    val store = StorageManager.getConfigStore()
    // The refresh is asynchronous; the test polls until the store holds the features.
    waitUntil { store.decodeString("FeaturesConfig") != null }
    val features = JSONObject(store.decodeString("FeaturesConfig")!!)
    assertEquals(3, features.getInt("version"))
    assertTrue(features.getJSONObject("on").getBoolean("enabled"))
    // A feature's "data" is stored under "config", so {"x":1} becomes config.x.
    assertEquals(1, features.getJSONObject("on").getJSONObject("config").getInt("x"))
    assertFalse(features.getJSONObject("noRollout").getBoolean("enabled"))
    // Rollout 0 and the minAppVersions gate each leave their feature disabled.
    assertFalse(features.getJSONObject("tooNew").getBoolean("enabled"))
    assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path!!.contains("appId="))

    service.onMessageReceived(push)
    // A second refresh inside the cooldown is recorded as SKIPPED_THROTTLED.
    assertEquals("SKIPPED_THROTTLED", JSONObject(prefs.getString("silent_push_last_action", "{}")!!).getString("status"))
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("actionType", "UNKNOWN").build())
    // After an unknown action type, the stored status still reads SKIPPED_THROTTLED.
    assertEquals("SKIPPED_THROTTLED", JSONObject(prefs.getString("silent_push_last_action", "{}")!!).getString("status"))
  }

  @Test
  fun launchOptionsApplySpoofRulesAndStoreMockTestParams() {
    val rules = """[{"from":"https://a.example.test","to":"http://localhost:1"}]"""
    // Spoof rules arrive Base64-encoded in the launch intent.
    val intent = Intent(app, MainActivity::class.java)
      .putExtra("API_SPOOF_RULES", Base64.encodeToString(rules.toByteArray(), Base64.DEFAULT))
      .putExtra("action", "startMockTest").putExtra("scenario", "cold")
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    assertEquals("https://a.example.test", ApiSpooferController.getRules().single().fromPrefix)
    // Mock-test launch extras are saved in the default MMKV store under perfParams.
    assertEquals("cold", JSONObject(MMKV.defaultMMKV().decodeString("perfParams")!!).getString("scenario"))

    // An extra that is not valid Base64 leaves no rules, including those from the previous launch.
    Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("API_SPOOF_RULES", "%%%")).setup()
    assertTrue(ApiSpooferController.getRules().isEmpty())
  }

  @Test
  fun homepageIsPrefetchedForAStoredLocationWithTheServedConfigAndHandedToJs() {
    serve("/lms/api/v2/get_page" to """{"storeServiceableResponse":{"ok":true}}""",
      "/Prod/api/v1/config" to """{"data":{"version":4,"config":{
        "apiConfig":{"enabled":true,"rollout":100,"data":{"collectApiLatencyBreakdown":false}},
        "imgkitConfig":{"enabled":true,"rollout":100,"data":{"lms":{"home":{"firstPageSize":12}}}}}}}""")
    // Both API hosts are redirected, so the page and config calls reach the same mock server.
    redirect(server, "https://api-gateway.quickshop.example/", "https://api-gateway.grocery.example/")
    prefs.edit().remove("silent_push_last_action").commit()
    Robolectric.buildService(ZMessageListenerService::class.java).create().get()
      .onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("actionType", "REFRESH_CONFIG").build())
    // Waits for version 4 specifically, so the prefetch sees the served config rather than an
    // older one.
    waitUntil { StorageManager.getConfigStore().decodeString("FeaturesConfig")?.contains("\"version\":4") == true }
    // Stored location, access token and ANDROID_ID give the prefetch everything it reads before
    // sending.
    MMKV.defaultMMKV().encode("userLocation", """{"latitude":12.9,"longitude":77.6}""")
    prefs.edit().putString("accessToken", "token-1").commit()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")

    AppLocationManager.fetchUserLocation(app)
    val module = LayoutPrefetchPackage().createNativeModules(ReactTestHost().context).single() as LayoutPrefetchModule
    val promise = RecordingPromise()
    module.awaitAndGetPrefetchResult(ApiPrefetchModuleFactory.HOME_DATA_KEY, promise)
    waitUntil { promise.settled }
    // Skips the config and other requests and takes the first one to /lms. first throws if
    // takeRequest times out first.
    val request = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.first { it.path!!.startsWith("/lms") }
    val body = JSONObject(request.body.readUtf8())
    assertEquals(12.9, body.getDouble("latitude"), 0.0)
    // page_size comes from imgkitConfig lms.home.firstPageSize in the served config.
    assertEquals(12, body.getInt("page_size"))
    // collectApiLatencyBreakdown is false in the served apiConfig, and no trace_metric header is
    // sent.
    assertNull(request.getHeader("trace_metric"))
    assertNotNull(request.getHeader("sessionId"))
    // The result handed to JS carries the latitude the request was made with.
    assertEquals(12.9, promise.map.getDouble("requestLatitude"), 0.0)
  }
}

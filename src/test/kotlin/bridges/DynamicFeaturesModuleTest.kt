/*
 * Checks what DynamicFeaturesModule logs about split installs by reading the analytics requests it
 * posts to a mock server. Setup queues three 200 responses, runs coroutines unconfined and
 * redirects the event service base URL to the server; teardown clears the spoofing rules and stops
 * the server. loggedStatus drains the main looper, takes the next request, checks its first
 * event's type and returns that event's data.
 */
package bridges

import android.os.Looper
import com.lornetra.BuildConfig
import com.lornetra.DynamicFeatures.DynamicFeatures
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.redirect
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
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DynamicFeaturesModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private val module = CommonAppPackage().createNativeModules(ReactTestHost().context)
    .single { it.name == "DynamicFeaturesModule" } as DynamicFeaturesModule

  @Before
  fun setUp() {
    server.start()
    // One response for each of the three events this test expects to be posted.
    repeat(3) { server.enqueue(MockResponse().setResponseCode(200)) }
    AppCoroutineManager.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    redirect(server, BuildConfig.EVENT_SERVICE_BASE_URL)
  }

  @After
  fun tearDown() {
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  private fun loggedStatus(): JSONObject {
    shadowOf(Looper.getMainLooper()).idle()
    // Waits up to ten seconds; if nothing arrives the !! throws and the test fails.
    val event = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()).getJSONArray("events").getJSONObject(0)
    assertEquals("dynamic_import_flow", event.getString("event_type"))
    return event.getJSONObject("data")
  }

  @Test
  fun installsFailWithoutTheStoreAndAnInstalledSplitIsLoggedOnce() {
    module.downloadDynamicFeatures("offers", "DEFERRED")
    val deferred = loggedStatus()
    assertEquals("DEFERRED_INSTALL_FAILED", deferred.getString("status"))
    assertEquals("offers", deferred.getString("module_name"))

    module.downloadDynamicFeatures("offers", "IMMEDIATE")
    assertEquals("INSTALL_FAILED", loggedStatus().getString("status"))
    // A failed immediate install is expected to leave no listener registered.
    assertNull(DynamicFeatures.listener)

    // A split the app already has is reported installed, once.
    app.applicationInfo.splitNames = arrayOf("offers")
    module.downloadDynamicFeatures("offers", "IMMEDIATE")
    assertEquals("INSTALLED", loggedStatus().getString("status"))
    // The repeat for an installed split posts nothing, so the one-second wait returns null.
    module.downloadDynamicFeatures("offers", "IMMEDIATE")
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(server.takeRequest(1, TimeUnit.SECONDS))
  }
}

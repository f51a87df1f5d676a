/*
 * Robolectric tests for the modules CommonAppPackage creates, each fetched from a name-keyed map
 * built once per test instance. Setup replaces the app coroutine scope and points the context
 * provider at the test application before any module call. Outcomes are read from RecordingPromise
 * or from events the test host captures, and fake apps and intent handlers are added through the
 * shadow package manager.
 */
package bridges

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.lornetra.MainActivity
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.base.ContextProvider
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import com.truecaller.android.sdk.oAuth.TcSdk
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonAppPackageTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ReactTestHost()
  private val modules = CommonAppPackage().createNativeModules(host.context).associateBy { it.name }

  @Before
  fun setUp() {
    // Unconfined starts launched coroutines on the calling thread, so module work begun by a call
    // has run up to its first suspension before the assertions; SupervisorJob keeps one failing
    // child from cancelling the rest.
    AppCoroutineManager.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    ContextProvider.getInstance().appContext = app
  }

  /**
   * Runs the tasks already due on the main looper, which Robolectric holds until asked.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun appInfoListsUserAppsAndThisPackage() {
    val module = modules["AppInfoModule"] as AppInfoModule
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
      packageName = "org.example.notes"
      applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes"; name = "Notes" }
    })
    // FLAG_SYSTEM marks this package as a system app; the test expects the list to leave it out
    // while keeping the flagless app.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
      packageName = "org.example.system"
      applicationInfo = ApplicationInfo().apply { packageName = "org.example.system"; flags = ApplicationInfo.FLAG_SYSTEM }
    })
    // The promise is settled during the call, so resolved is read at once as an array of per-app
    // maps.
    val apps = RecordingPromise().also { module.getAppsInstalledAndroidList(it) }.resolved as ReadableArray
    val names = (0 until apps.size()).map { apps.getMap(it)!!.getString("packageName") }
    assertTrue("org.example.notes" in names)
    assertTrue("org.example.system" !in names)

    val info = RecordingPromise().also { module.getPackageInfo(it) }.map
    assertEquals(app.packageName, info.getString("packageName"))
    assertEquals(app.dataDir.absolutePath, info.getString("privateDir"))
  }

  @Test
  fun commsKeepsMetaMergedAndIdsAsStrings() {
    val module = modules["CommsModule"] as CommsModule
    // A key never written resolves to an empty map rather than rejecting.
    assertEquals(0, RecordingPromise().also { module.getMeta("profile", it) }.map.toHashMap().size)
    module.setMeta("profile", JavaOnlyMap.of("name", "Asha", "city", "Pune"))
    // The second write only carries city: the test expects it merged, so name survives and city is
    // replaced.
    module.setMeta("profile", JavaOnlyMap.of("city", "Goa"))
    val meta = RecordingPromise().also { module.getMeta("profile", it) }.map
    assertEquals("Asha", meta.getString("name"))
    assertEquals("Goa", meta.getString("city"))

    // An unset id resolves to an empty map, but a set one resolves to the bare string, with the
    // latest write winning.
    assertEquals(0, (RecordingPromise().also { module.getId("session", it) }.resolved as ReadableMap).toHashMap().size)
    module.setId("session", "s-1")
    module.setId("session", "s-2")
    assertEquals("s-2", RecordingPromise().also { module.getId("session", it) }.resolved)

    // A key that holds meta can still take an id.
    module.setId("profile", "p-1")
    assertEquals("p-1", RecordingPromise().also { module.getId("profile", it) }.resolved)
  }

  @Test
  fun gamInitializerReadsTheManifestsAppIdAndResolves() {
    val module = modules["GAMInitializerModule"] as GAMInitializerModule
    // awaitAppStart and then idle let the module's deferred start-up work finish before resolved
    // is checked.
    val ready = RecordingPromise().also { module.initialize(it) }
    ReactTestHost.awaitAppStart()
    idle()
    assertEquals("INITIALIZED", ready.resolved)
  }

  @Test
  fun truecallerSignInGoesThroughMainActivitysLauncher() {
    val module = modules["TruecallerAuthModule"] as TruecallerAuthModule
    // A lambda, so each call re-reads the captured events and last() sees the newest.
    val events = { host.eventsNamed("TRUECALLER_EVENT").map { it as ReadableMap } }
    val activity = Robolectric.buildActivity(MainActivity::class.java).get()
    // Resuming the host with this activity gives the module a current activity to launch from.
    host.context.onHostResume(activity)

    // No app answers the sign-in request: the flow is not usable.
    module.authenticate()
    assertEquals("ERROR_TYPE_NOT_SUPPORTED", events().last().getString("error"))

    // Registering an activity for the authorize action lets the next attempt start the sign-in
    // screen.
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(TcSdk.ACTION_AUTHORIZE),
      ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "org.example.signin"; name = "Auth" } })
    module.authenticate()
    idle()
    assertEquals(1, host.eventsNamed("TRUECALLER_BOTTOM_SHEET_VIEWED").size)
    // The launched request carries the code challenge and state; the state is echoed back in the
    // success result below.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val challenge = request.getStringExtra(TcSdk.EXTRA_CODE_CHALLENGE)
    val state = request.getStringExtra(TcSdk.EXTRA_STATE)

    // The user backs out: the flow reports an error.
    TcSdk.getInstance().onActivityResultObtained(activity, Activity.RESULT_CANCELED, null)
    assertEquals("error", events().last().getString("type"))

    TcSdk.getInstance().onActivityResultObtained(activity, Activity.RESULT_OK,
      Intent().putExtra(TcSdk.EXTRA_AUTHORIZATION_CODE, "code-1").putExtra(TcSdk.EXTRA_STATE, state))
    val success = events().last()
    assertEquals("success_authenticate", success.getString("type"))
    assertEquals("code-1", success.getString("authorizationCode"))
    // Recomputes the challenge from the returned verifier: SHA-256 of its ASCII bytes,
    // base64url-encoded without padding or line breaks, must equal the challenge the request
    // carried.
    val verifier = success.getString("codeVerifier")!!
    val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
    assertEquals(Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), challenge)
  }
}

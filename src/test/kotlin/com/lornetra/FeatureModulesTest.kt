/*
 * Exercises the app's React Native feature modules one at a time under Robolectric. Each module is
 * built through its package's createNativeModules and driven through its bridge methods, with
 * RecordingPromise objects whose outcomes are then asserted. A shared ReactTestHost supplies the
 * React context and records emitted events. Robolectric shadows stand in for the package manager,
 * shortcut service, vibrator, audio service, content providers and main looper. Work that a module
 * posts to the main thread runs only when a test idles the looper, so asynchronous results are
 * asserted after an idle call. Tests that need a foreground activity first build one and report it
 * to the context as resumed.
 */
package com.lornetra

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ShortcutManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.WindowManager.LayoutParams
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.lornetra.AndroidKeyboardAdjust.AndroidKeyboardAdjustModule
import com.lornetra.AndroidKeyboardAdjust.AndroidKeyboardAdjustPackage
import com.lornetra.AppInstallerReferrer.AppInstallReferrerPackage
import com.lornetra.AppInstallerReferrer.NativeAppInstallReferrer
import com.lornetra.AppSetIdGenerator.AppSetIdGeneratorModule
import com.lornetra.AppSetIdGenerator.AppSetIdGeneratorPackage
import com.lornetra.AppShortcuts.AppShortcutsPackage
import com.lornetra.ArkonGesture.ArkonNativeModule
import com.lornetra.ArkonGesture.ArkonPackage
import com.lornetra.Haptics.NativeRNHapticFeedback
import com.lornetra.Haptics.RNReactNativeHapticFeedbackPackage
import com.lornetra.PhoneNumberHint.PhoneNumberHintModule
import com.lornetra.PhoneNumberHint.PhoneNumberHintPackage
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.circularreveal.CircularRevealModule
import com.lornetra.circularreveal.CircularRevealPackage
import com.lornetra.screenShotDetector.ScreenshotDetectionModule
import com.lornetra.screenShotDetector.ScreenshotDetectionPackage
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeatureModulesTest {
  /**
   * JUnit makes a new instance for every test, so each test gets its own host, context and
   * recorded events.
   */
  private val host = ReactTestHost()
  private val context = host.context

  /**
   * Runs every task already queued on the main looper without advancing the fake clock, so delayed
   * work needs idleFor instead.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Takes the activity through create, start and resume, then tells the React context it is the
   * resumed host, which is how modules that need the current activity find one.
   */
  private fun resumedActivity(): Activity =
    Robolectric.buildActivity(Activity::class.java).setup().get().also { context.onHostResume(it) }

  /**
   * Registers an installed package with the given name and a matching application info in the
   * shadow package manager, so code that checks whether that package exists sees it.
   */
  private fun install(name: String) = shadowOf(context.packageManager).installPackage(
    PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })

  @After
  fun tearDown() {
    // The referrer test replaces this global scope, and clearing it after every test keeps that
    // scope out of later tests.
    AppCoroutineManager.appScope = null
  }

  @Test
  fun appSetIdSettlesWithoutPlayServicesAndStaysTheSame() {
    val module = AppSetIdGeneratorPackage().createNativeModules(context).single() as AppSetIdGeneratorModule
    // With no Play services package installed, the request must reject rather than stay pending.
    val failed = RecordingPromise().also { module.getAppSetId(it) }
    idle()
    assertTrue(failed.isRejected())

    // Once the package stub exists, two back-to-back requests must both resolve to the same
    // non-empty id.
    install("com.google.android.gms")
    val first = RecordingPromise().also { module.getAppSetId(it) }
    val second = RecordingPromise().also { module.getAppSetId(it) }
    idle()
    assertTrue((first.resolved as String).isNotEmpty())
    assertEquals(first.resolved, second.resolved)
  }

  @Test
  fun shortcutsAreSetReadBackAndCleared() {
    val module = AppShortcutsPackage().createNativeModules(context).single()
    // Invokes a module method by name through reflection, taking the first public method with that
    // name, so the test never depends on the module's concrete class.
    fun call(name: String, vararg args: Any?) =
      module.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(module, *args)
    val shortcuts = context.getSystemService(ShortcutManager::class.java)
    // Builds one item in the map shape the module reads, reusing the title inside the userInfo url
    // so each item's intent data can be told apart.
    fun item(path: String, title: String) = JavaOnlyMap.of("localPath", path, "type", "t", "title", title, "icon", "i",
      "userInfo", JavaOnlyMap.of("url", "app://$title"))

    // Even without a resumed activity, the promise settles instead of staying pending.
    assertTrue(RecordingPromise().also { call("setShortcutItems", JavaOnlyArray.of(item("/x.png", "a")), it) }.settled)  // no activity

    val activity = resumedActivity()
    val image = File(context.cacheDir, "orders.png")
    // A real PNG file is written because items whose localPath has no file are dropped, as the
    // assertions below check.
    image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val set = RecordingPromise().also {
      call("setShortcutItems", JavaOnlyArray.of(item(image.path, "orders"), item("/missing.png", "cart")), it) }
    assertTrue(set.settled)
    val shortcut = shortcuts.dynamicShortcuts.single()   // the item without an image file is left out
    assertEquals("orders", shortcut.shortLabel)
    assertEquals("app://orders", shortcut.intent.dataString)
    // Setting the items also stores this preference flag as the string "false".
    assertEquals("false", context.getSharedPreferences("Zepto", Context.MODE_PRIVATE).getString("shouldUpdateShortcutsOnAppIconUpdate", null))

    // popInitialAction resolves null while the activity's intent is not a shortcut intent, and it
    // resolves the item map, title included, once the activity carries the shortcut's intent.
    assertNull(RecordingPromise().also { call("popInitialAction", it) }.resolved)
    activity.intent = shortcut.intent
    assertEquals("orders", RecordingPromise().also { call("popInitialAction", it) }.map.getString("title"))
    // Delivering that intent as a new intent emits a quickActionShortcut event whose userInfo
    // carries the item's url.
    context.onNewIntent(activity, shortcut.intent)
    assertEquals("app://orders", (host.eventsNamed("quickActionShortcut").single() as ReadableMap).getMap("userInfo")!!.getString("url"))

    // clearShortcutItems takes no promise, so it is called with no arguments.
    call("clearShortcutItems")
    assertTrue(shortcuts.dynamicShortcuts.isEmpty())
  }

  @Test
  fun hapticsFollowTheRingerUnlessToldToIgnoreIt() {
    val module = RNReactNativeHapticFeedbackPackage().createNativeModules(context).single() as NativeRNHapticFeedback
    val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
    // With the ringer silent, a trigger that respects system settings doesn't vibrate, while
    // ignoreAndroidSystemSettings bypasses the ringer, and impactHeavy then plays a pattern of 0
    // ms wait and 60 ms vibration.
    context.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
    module.trigger("impactHeavy", JavaOnlyMap.of("ignoreAndroidSystemSettings", false))
    assertFalse(vibrator.isVibrating)
    module.trigger("impactHeavy", JavaOnlyMap.of("ignoreAndroidSystemSettings", true))
    assertArrayEquals(longArrayOf(0, 60), vibrator.pattern)

    // Under a normal ringer, selection vibrates for 10 ms, and the reading stays at 10 after the
    // missing-key and unknown-type calls, showing that neither vibrated nor threw.
    context.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_NORMAL
    module.trigger("selection", JavaOnlyMap.of("ignoreAndroidSystemSettings", false))
    assertEquals(10L, vibrator.milliseconds)
    module.trigger("impactLight", JavaOnlyMap())           // the required key is missing: reported, not thrown
    module.trigger("no such type", JavaOnlyMap.of("ignoreAndroidSystemSettings", true))
    assertEquals(10L, vibrator.milliseconds)
  }

  /**
   * A fake provider serving the referrer columns the module reads. It returns one row only when
   * the URI's last path segment is "1234" and an empty cursor otherwise, so a wrong URI leaves the
   * module with no referrer.
   */
  class MetaReferrerProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
      MatrixCursor(arrayOf("install_referrer", "is_ct", "actual_timestamp")).apply {
        if (uri.lastPathSegment == "1234") addRow(arrayOf<Any>("utm_source=meta", 1, 1_700_000_000L))
      }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
  }

  @Test
  fun installReferrersResolveNullWithoutASourceAndTheMetaReferrerFromItsProvider() {
    // An unconfined dispatcher runs launched coroutines at once on the calling thread, which is
    // why the getInfoMeta results below can be read without idling the looper.
    AppCoroutineManager.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    val module = AppInstallReferrerPackage().createNativeModules(context).single() as NativeAppInstallReferrer
    val google = RecordingPromise().also { module.getInfoGoogle(it) }   // no Play Store here
    idle()
    // Without a Play Store install, the Google referrer resolves null instead of rejecting.
    assertTrue(google.settled && google.resolved == null)
    // With no application id in the app's metadata, getInfoMeta resolves null at once.
    val noAppId = RecordingPromise().also { module.getInfoMeta(it) }
    assertTrue(noAppId.settled && noAppId.resolved == null)

    // Puts the application id into this app's own metadata. The provider URI asserted below ends
    // in the id without its "fb" prefix, which is the segment the fake provider answers.
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
      Bundle().apply { putString("com.facebook.sdk.ApplicationId", "fb1234") }
    val authority = "com.facebook.katana.provider.InstallReferrerProvider"
    // Registers provider info under the authority the module queries, then creates the fake
    // provider there so content resolver queries reach it.
    shadowOf(context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
      this.authority = authority; packageName = "com.facebook.katana"; name = MetaReferrerProvider::class.java.name })
    Robolectric.setupContentProvider(MetaReferrerProvider::class.java, authority)
    val meta = RecordingPromise().also { module.getInfoMeta(it) }.map
    assertEquals("utm_source=meta", meta.getString("meta_install_referrer_raw"))
    // An is_ct value of 1 is reported with the label "CT".
    assertEquals("CT", meta.getString("meta_is_ct_label"))
    assertEquals("content://$authority/1234", meta.getString("meta_provider_uri"))
  }

  @Test
  fun circularRevealCompletesBothWaysOrRejectsWithoutAnActivity() {
    val module = CircularRevealPackage().createNativeModules(context).single() as CircularRevealModule
    // Without an activity, the reveal rejects with NO_ACTIVITY and the callback is never called.
    val none = RecordingPromise().also { module.runReveal(0.0, 0.0, 0.0, 10.0, 100.0, 100.0, 300.0, Callback { }, it) }
    assertEquals("NO_ACTIVITY", none.rejectCode)

    resumedActivity()
    var completed = false
    val done = RecordingPromise().also {
      module.runReveal(50.0, 50.0, 0.0, 200.0, 100.0, 100.0, 300.0, Callback { completed = true }, it) }
    // Advancing the main looper's clock by 500 ms lets the animation run to its end, after which
    // both the callback and the promise must have completed without a rejection.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertTrue(completed && done.settled && !done.isRejected())
  }

  @Test
  fun keyboardAdjustChangesOneHalfOfTheSoftInputMode() {
    val module = AndroidKeyboardAdjustPackage().createNativeModules(context).single() as AndroidKeyboardAdjustModule
    module.setAdjustResize()   // no activity: nothing to change
    val window = resumedActivity().window
    // Each setter changes only its own half of softInputMode, so the resize adjustment and the
    // always-hidden state combine, and a later setAdjustPan swaps the adjustment while keeping the
    // state; the idle calls apply the changes posted to the main thread.
    module.setAdjustResize()
    module.setAlwaysHidden()
    idle()
    assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE or LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, window.attributes.softInputMode)
    module.setAdjustPan()
    idle()
    assertEquals(LayoutParams.SOFT_INPUT_ADJUST_PAN or LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, window.attributes.softInputMode)
  }

  @Test
  fun screenshotEventWhileTheActivityIsInFront() {
    val module = ScreenshotDetectionPackage().createNativeModules(context).single() as ScreenshotDetectionModule
    val activity = resumedActivity()
    fun capture() {   // what the system does on a capture: tell the activity's registered observer
      // Both fields are private to the platform Activity, so reflection reaches them, and idling
      // afterwards delivers whatever the module posts in response.
      val handler = ReflectionHelpers.getField<Any>(activity, "mScreenCaptureCallbackHandler")
      ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(handler, "mObserver"), "onScreenCaptured")
      idle()
    }
    capture()
    assertEquals(1, host.eventsNamed("SCREENSHOT_EVENT").size)
    // After onHostPause, a capture emits nothing, so the count stays at one.
    context.onHostPause()
    capture()
    assertEquals(1, host.eventsNamed("SCREENSHOT_EVENT").size)
  }

  @Test
  fun arkonListsZipsAndDeletesRecordings() {
    val module = ArkonPackage().createNativeModules(context).single() as ArkonNativeModule
    // Recordings live in an arkon folder under app-specific external storage, and the fixture
    // mixes a nested session file, a top-level JSON file and a non-JSON file.
    val arkon = File(context.getExternalFilesDir(null), "arkon")
    File(arkon, "session_1").mkdirs()
    File(arkon, "session_1/gestures.json").writeText("[]")
    File(arkon, "session_0.json").writeText("{}")
    File(arkon, "notes.txt").writeText("")

    val list = RecordingPromise().also { module.listRecordings(it) }.resolved as ReadableArray
    // Listing walks into subfolders and keeps only .json files, naming each by its path relative
    // to the arkon folder, so notes.txt is left out.
    assertEquals(setOf("session_1/gestures.json", "session_0.json"), (0 until list.size()).map { list.getMap(it)!!.getString("filename") }.toSet())
    val zip = RecordingPromise().also { module.zipSessionFolder("session_1", it) }.resolved as String
    // Entries are named relative to the session folder, so the only entry is gestures.json.
    assertEquals(listOf("gestures.json"), ZipFile(zip).use { z -> z.entries().toList().map { it.name } })
    // A session folder that doesn't exist rejects with ZIP_ERROR.
    assertEquals("ZIP_ERROR", RecordingPromise().also { module.zipSessionFolder("session_9", it) }.rejectCode)
    // Deleting the only file in session_1 resolves true and also removes the now empty folder,
    // while a second delete of the same path resolves false rather than rejecting.
    assertEquals(true, RecordingPromise().also { module.deleteRecording("session_1/gestures.json", it) }.resolved)
    assertFalse(File(arkon, "session_1").exists())
    assertEquals(false, RecordingPromise().also { module.deleteRecording("session_1/gestures.json", it) }.resolved)

    // With no replayer set up, startReplay rejects with NO_REPLAYER.
    assertEquals("NO_REPLAYER", RecordingPromise().also { module.startReplay("x", it) }.rejectCode)
    // The id is passed with surrounding spaces, and the promise resolves true only after
    // main-looper work runs.
    val modal = RecordingPromise().also { module.setPendingModalLogicalId(" id ", it) }
    idle()
    assertEquals(true, modal.resolved)
  }

  @Test
  fun phoneNumberHintNeedsAnActivityAndTakesOneRequestAtATime() {
    val module = PhoneNumberHintPackage().createNativeModules(context).single() as PhoneNumberHintModule
    // Without an activity, the request rejects at once with the code "No Activity Found".
    assertEquals("No Activity Found", RecordingPromise().also { module.requestHint(it) }.rejectCode)

    val activity = resumedActivity()
    val first = RecordingPromise().also { module.requestHint(it) }
    // While the first request waits for its result, a second one is rejected and the first stays
    // pending.
    assertEquals("Already Processing", RecordingPromise().also { module.requestHint(it) }.rejectCode)
    // A canceled result for the module's request code rejects the waiting promise with the
    // dismissal message.
    module.onActivityResult(activity, 10021, Activity.RESULT_CANCELED, null)
    assertEquals("User dismissed phone hint bottom sheet", first.rejectMessage)
  }
}

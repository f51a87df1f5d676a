/*
 * Tests three native modules through a shared React test context. The splash-screen module reports
 * the campaign held in shared static state and, with no activity, leaves hideWhenReady unset on
 * hide. The prefetch package serves a module under its JS name. The performance overlay draws a
 * frame-time label on the activity, collects samples and checkpoints, emits a jank event when a
 * frame exceeds the threshold, and removes the label and samples when stopped and cleared.
 */
package com.lornetra

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.lornetra.DynamicSplashScreen.DynamicSplashScreen
import com.lornetra.DynamicSplashScreen.DynamicSplashScreenModule
import com.lornetra.DynamicSplashScreen.DynamicSplashScreenPackage
import com.lornetra.PerfOverlay.NativePerfOverlay
import com.lornetra.PerfOverlay.PerfOverlayPackage
import com.lornetra.prefetchmodule.LayoutPrefetchModule
import com.lornetra.prefetchmodule.LayoutPrefetchPackage
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import com.lornetra.testing.RecordingPromise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class AppPackagesTest {
  private val host = ReactTestHost()
  private val context = host.context

  @Test
  fun splashScreenModuleReportsTheCampaignAndIgnoresHideWithoutAnActivity() {
    val module = DynamicSplashScreenPackage().createNativeModules(context).single() as DynamicSplashScreenModule
    // The module reads static fields shared by the splash screen, so the test sets them directly.
    DynamicSplashScreen.campaignId = "diwali"
    assertEquals("diwali", RecordingPromise().also { module.getActiveCampaignName(it) }.resolved)
    DynamicSplashScreen.activityRef = null
    DynamicSplashScreen.hideWhenReady = false
    // With a null activity reference, hide must leave hideWhenReady false instead of deferring the
    // hide.
    module.hide()
    assertFalse(DynamicSplashScreen.hideWhenReady)
  }

  @Test
  fun prefetchPackageServesItsModule() {
    val prefetch = LayoutPrefetchPackage().createNativeModules(context).single() as LayoutPrefetchModule
    assertEquals("NativeApiPrefetch", prefetch.name)
  }

  @Test
  fun perfOverlayShowsFrameTimesOnMainActivityCollectsMarksAndReportsJank() {
    val overlay = appPackage<PerfOverlayPackage>().createNativeModules(context).single() as NativePerfOverlay
    ShadowChoreographer.setPaused(true)    // frames come with the clock, as on a device
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Resuming the host gives the overlay the current activity to attach its label to.
    context.onHostResume(activity)
    // The label is the single TextView directly under the content frame; null once the overlay is
    // removed.
    val shown = { activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<TextView>().singleOrNull() }
    assertTrue(overlay.isAvailable())
    assertTrue(overlay.startOverlay())
    assertTrue(overlay.startCollection())
    overlay.setJankThresholdMs(50.0)
    overlay.mark("home_rendered", """{"screen":"home"}""")
    val looper = shadowOf(Looper.getMainLooper())
    // 200 ms of frames at normal pace stay under the 50 ms threshold, so no jank event yet.
    looper.idleFor(Duration.ofMillis(200))
    assertTrue(overlay.isOverlayRunning() && overlay.isCollecting())
    assertTrue(shown()!!.text.endsWith(" ms"))
    assertTrue(host.eventsNamed("onJankThresholdBreach").isEmpty())

    // Moving the clock 120 ms ahead without running frames makes the next frame measure over 100
    // ms, above the 50 ms threshold, which gives exactly one breach event.
    ShadowSystemClock.advanceBy(Duration.ofMillis(120))
    looper.idleFor(Duration.ofMillis(50))
    assertEquals(1, host.eventsNamed("onJankThresholdBreach").size)
    val dump = JSONObject(overlay.dumpSamples())
    // sampleCount returns a double, as numbers do across the bridge, so it is compared as a double
    // with the dump's sample count.
    assertEquals(overlay.sampleCount(), dump.getJSONArray("samples").length().toDouble(), 0.0)
    assertTrue((0 until dump.getJSONArray("samples").length()).any { dump.getJSONArray("samples").getJSONObject(it).getDouble("frameMs") > 100 })
    // The mark's metadata string is parsed into a JSON object in the checkpoint, so its screen
    // field can be read back.
    assertEquals("home", dump.getJSONArray("checkpoints").getJSONObject(0).getJSONObject("metadata").getString("screen"))
    assertEquals(1.0, overlay.checkpointCount(), 0.0)

    overlay.stopOverlay()
    overlay.stopCollection()
    overlay.clearSamples()
    assertNull(shown())
    assertEquals(0.0, overlay.sampleCount(), 0.0)
  }
}

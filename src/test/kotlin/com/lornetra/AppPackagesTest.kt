package com.lornetra

import com.lornetra.DynamicSplashScreen.DynamicSplashScreen
import com.lornetra.DynamicSplashScreen.DynamicSplashScreenModule
import com.lornetra.DynamicSplashScreen.DynamicSplashScreenPackage
import com.lornetra.PerfOverlay.NativePerfOverlay
import com.lornetra.PerfOverlay.PerfOverlayPackage
import com.lornetra.prefetchmodule.LayoutPrefetchModule
import com.lornetra.prefetchmodule.LayoutPrefetchPackage
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPackagesTest {
  private val host = ReactTestHost()
  private val context = host.context

  @Test
  fun splashScreenModuleReportsTheCampaignAndIgnoresHideWithoutAnActivity() {
    val module = DynamicSplashScreenPackage().createNativeModules(context).single() as DynamicSplashScreenModule
    DynamicSplashScreen.campaignId = "diwali"
    assertEquals("diwali", RecordingPromise().also { module.getActiveCampaignName(it) }.resolved)
    DynamicSplashScreen.activityRef = null
    DynamicSplashScreen.hideWhenReady = false
    module.hide()
    assertFalse(DynamicSplashScreen.hideWhenReady)
  }

  @Test
  fun prefetchAndPerfOverlayPackagesServeTheirModules() {
    val prefetch = LayoutPrefetchPackage().createNativeModules(context).single() as LayoutPrefetchModule
    assertEquals("NativeApiPrefetch", prefetch.name)
    val overlay = PerfOverlayPackage().createNativeModules(context).single() as NativePerfOverlay
    assertEquals("NativePerfOverlay", overlay.name)
    assertFalse(overlay.isAvailable())
    assertFalse(overlay.startOverlay())
  }
}

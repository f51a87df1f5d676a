/*
 * Tests the ad views built on the Google Mobile Ads SDK: the banner view and the custom native
 * format view, each configured through its manager's adConfig prop. A themed context replaces the
 * JS event emitter with a proxy that records every event name and payload, so tests can read back
 * what the views report. Laying a view out at 600x200 makes it build and request its ad, and in
 * the test environment that request fails with a failure event. The native test then feeds loaded
 * ads straight to TemplateAdLoadedListener, using a fake ad that counts clicks, impressions and
 * destroy calls.
 */
package com.lornetra.GoogleAdsManager

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.lornetra.GoogleAdsManager.NativeFormat.GAMNativePackage
import com.lornetra.GoogleAdsManager.NativeFormat.NativeGAMView
import com.lornetra.GoogleAdsManager.NativeFormat.NativeGAMViewManager
import com.lornetra.GoogleAdsManager.NativeFormat.TemplateAdLoadedListener
import com.lornetra.testing.ReactTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GAMViewsTest {
  private val context = ReactTestHost().context
  /**
   * Every event received, in arrival order, as a name and payload pair.
   */
  private val events = mutableListOf<Pair<String, ReadableMap>>()

  /** A view context whose JS side records the views' events. */
  private val themed = object : ThemedReactContext(context, context, null, -1) {
    // The proxy answers every JS module call with null, and for receiveEvent it records the event
    // name and payload from the second and third arguments.
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = ReactTestHost.proxy(jsInterface) { m, a ->
      if (m.name == "receiveEvent") events += (a!![1] as String) to (a[2] as ReadableMap)
      null
    }
  }

  /**
   * Returns the most recent payload with that name and throws if none was received.
   */
  private fun eventNamed(name: String) = events.last { it.first == name }.second

  /**
   * Gives the view an exact 600x200 measure and layout, then runs posted main-thread work, which
   * is when the ad view is built and its request made.
   */
  private fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 600, 200)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun bannerIsRequestedOnceSizedAndReportsItsFailure() {
    val manager = GAMPackage().createViewManagers(context).single() as GAMViewManager
    val view = manager.createView(1, themed, null, null, null) as GAMView
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("adConfig", JavaOnlyMap.of(
      "adUnitId", "/1/home", "adString", "", "adBannerType", "SMALL_BANNER", "correlatorId", "c1",
      "customTargeting", JavaOnlyMap.of("tier", "gold", "tags", JavaOnlyArray.of("a", "", "b"))))))
    layOut(view)
    val banner = view.getChildAt(0) as AdManagerAdView
    assertEquals("/1/home", banner.adUnitId)
    // SMALL_BANNER maps to AdSize.BANNER, which the failure event reports as "320x50".
    assertEquals(AdSize.BANNER, banner.adSize)

    val failed = eventNamed("onAdFailedToLoadFunc")
    // The load fails with code 2 here, and the event carries the unit id and the size.
    assertEquals(2, failed.getInt("code"))
    assertEquals("/1/home", failed.getString("ad_unit_id"))
    assertEquals("320x50", failed.getString("ad_size"))
    // Laying the view out again adds no event.
    layOut(view)
    assertEquals(1, events.size)  // built and requested once only

    // CUSTOM offers every given size and reports the first.
    val custom = manager.createView(2, themed, null, null, null) as GAMView
    manager.updateProperties(custom, ReactStylesDiffMap(JavaOnlyMap.of("adConfig", JavaOnlyMap.of(
      "adUnitId", "/1/cart", "adString", "", "adBannerType", "CUSTOM",
      "adSize", JavaOnlyArray.of(JavaOnlyArray.of(300, 250), JavaOnlyArray.of(0, 10))))))
    layOut(custom)
    assertEquals("300x250", eventNamed("onAdFailedToLoadFunc").getString("ad_size"))
  }

  /**
   * Wraps a drawable as a NativeAd.Image for the fake ad's image assets.
   */
  private class Image(private val drawable: Drawable?) : NativeAd.Image() {
    override fun getDrawable() = drawable
  }

  /**
   * A fake custom format ad that exposes the given image assets and media and records clicks by
   * asset name, impressions and whether it was destroyed.
   */
  private class TestAd(private val images: Map<String, Drawable>, private val media: MediaContent?) : NativeCustomFormatAd {
    val clicks = mutableListOf<String>()
    var impressions = 0
    var destroyed = false
    override fun getAvailableAssetNames() = images.keys.toList()
    override fun getImage(assetName: String) = images[assetName]?.let { Image(it) }
    override fun getMediaContent() = media
    override fun performClick(assetName: String) { clicks += assetName }
    override fun recordImpression() { impressions++ }
    override fun destroy() { destroyed = true }
  }

  @Test
  fun nativeAdIsRequestedThenDrawnAndClickable() {
    val manager = GAMNativePackage().createViewManagers(context).single() as NativeGAMViewManager
    val view = manager.createView(3, themed, null, null, null) as NativeGAMView
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("adConfig", JavaOnlyMap.of(
      "adUnitId", "/1/native", "customNativeFormatId", "123", "customTargeting", "{\"tier\":\"gold\",\"bad\":[\"\"]}"))))
    layOut(view)
    assertEquals("/1/native", eventNamed("onAdFailedToLoadFunc").getString("ad_unit_id"))

    // A loaded ad with only an image asset is drawn as that image; a click goes to its asset.
    val imageAd = TestAd(mapOf("Banner" to ColorDrawable(0xFF00FF00.toInt())), null)
    // Calls the load listener directly to stand for an ad arriving from the SDK.
    TemplateAdLoadedListener(view).onCustomFormatAdLoaded(imageAd)
    // The ad is drawn inside a FrameLayout that is the view's first child.
    val image = (view.getChildAt(0) as FrameLayout).getChildAt(0) as ImageView
    image.performClick()
    assertEquals(listOf("Banner"), imageAd.clicks)
    // Showing the ad records exactly one impression and emits onAdLoadedFunc with the unit id.
    assertEquals(1, imageAd.impressions)
    assertEquals("/1/native", eventNamed("onAdLoadedFunc").getString("ad_unit_id"))

    // A video ad replaces it in a media view, and the old ad is released.
    val video = object : MediaContent {
      val controller = VideoController()
      override fun hasVideoContent() = true
      override fun getVideoController() = controller
    }
    // Loading a second ad destroys the first and leaves a single container, which now holds a
    // MediaView.
    TemplateAdLoadedListener(view).onCustomFormatAdLoaded(TestAd(emptyMap(), video))
    assertTrue(imageAd.destroyed)
    assertEquals(1, view.childCount)
    assertTrue((view.getChildAt(0) as FrameLayout).getChildAt(0) is MediaView)
  }
}

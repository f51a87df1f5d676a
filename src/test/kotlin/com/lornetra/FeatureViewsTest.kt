/*
 * Robolectric checks that the app's React Native view managers turn props into view state,
 * measured sizes and drawn output. create builds a view through a manager and applies props in one
 * update. Later updateProperties calls on the same view mimic JS changing props. show puts views
 * into a real activity window so layout, drawing and the main looper run, and drawnText reads back
 * the text a view paints. The carousel tests follow the pager's page count and current item as
 * autoplay and infiniteScroll change.
 */
package com.lornetra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.lornetra.SlotMachineTurbo.NativeSlotMachineTurboView
import com.lornetra.SlotMachineTurbo.SlotMachineTurboPackage
import com.lornetra.carousel.CarouselPackage
import com.lornetra.carousel.CarouselView
import com.lornetra.gamification.scratchcard.ScratchRevealPackage
import com.lornetra.gamification.scratchcard.ScratchRevealView
import com.lornetra.gamification.scratchcard.ScratchRevealViewManager
import com.lornetra.slotmachine.SlotMachinePackage
import com.lornetra.slotmachine.SlotMachineView
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import com.lornetra.testing.idleMainUntil
import com.lornetra.testing.png
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FeatureViewsTest {
  private val context = ReactTestHost().context
  /**
   * One themed context is shared by every view these tests create.
   */
  private val themed = ThemedReactContext(context, context, null, -1)

  @Suppress("UNCHECKED_CAST")
  private fun <V> create(manager: ViewManager<*, *>, vararg props: Any?): V {
    // The cast lets createView and updateProperties work on plain View instances for any manager
    // type.
    manager as ViewManager<android.view.View, *>
    val view = manager.createView(1, themed, null, null, null)
    // props alternate key and value, for example "color", "#FF0000", and are applied as one
    // update.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
    return view as V
  }

  @Test
  fun slotMachineTakesItsDataAndFormatsRupees() {
    // single() also asserts that the package exposes exactly one view manager.
    val view = create<SlotMachineView>(SlotMachinePackage().createViewManagers(context).single(),
      "data", JavaOnlyMap.of("value", 1234, "rupeeFormatted", true, "initialValue", 12),
      "color", "#FF0000", "isReady", true)
    assertEquals(1234, view.currentValue)
    assertEquals(12, view.initialValue)
    // Rupee formatting adds the symbol and grouping commas. Once a fixed character width is set,
    // the same 1234 formats without commas.
    assertEquals("₹1,234", view.formatValue(1234))
    view.setFixedCharWidth(10f)
    assertEquals("₹1234", view.formatValue(1234))    // fixed-width cells drop the commas
  }

  /**
   * Lazy, so only tests that show views launch MainActivity.
   */
  private val window by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

  private inline fun <reified P : ReactPackage> managerOf() = appPackage<P>().createViewManagers(context).single()

  /**
   * Full window width; height wraps unless given, for example 300 px for the carousel.
   */
  private fun show(view: View, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) =
    window.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))

  /** The text that [view] draws, its glyphs read left to right. */
  private fun drawnText(view: View): String {
    // Glyphs are keyed by x, so text drawn in any order reads left to right; a second glyph at the
    // same x replaces the first.
    val glyphs = sortedMapOf<Float, String>()
    // Only the drawText(String, x, y, Paint) overload is captured; text drawn through other
    // overloads is missed.
    view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
      override fun drawText(text: String, x: Float, y: Float, paint: Paint) { glyphs[x] = text }
    })
    // trim drops blank cells at either end.
    return glyphs.values.joinToString("").trim()
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun slotMachinesInAWindowDrawTheValueAsItReads() {
    val manager = managerOf<SlotMachinePackage>()
    val slot = create<SlotMachineView>(manager, "data", JavaOnlyMap.of("value", 58, "rupeeFormatted", true, "initialValue", 5), "color", "#000000")
    // isReady arrives in a later update than data, as JS would send it.
    manager.updateProperties(slot, ReactStylesDiffMap(JavaOnlyMap.of("isReady", true)))
    val turboManager = managerOf<SlotMachineTurboPackage>()
    val turbo = create<NativeSlotMachineTurboView>(turboManager, "value", 407.0, "color", "#000000")
    show(slot)
    show(turbo)
    val looper = shadowOf(Looper.getMainLooper())
    // A second of main-looper time lets both views finish animating to their values before
    // drawing.
    looper.idleFor(Duration.ofSeconds(1))
    assertEquals("₹58", drawnText(slot))
    assertEquals("407", drawnText(turbo))

    // Changing only value makes the turbo view redraw to the new number.
    turboManager.updateProperties(turbo, ReactStylesDiffMap(JavaOnlyMap.of("value", 1407.0)))
    looper.idleFor(Duration.ofSeconds(1))
    assertEquals("1407", drawnText(turbo))

    // More than nine characters, and a minus sign
    manager.updateProperties(slot, ReactStylesDiffMap(JavaOnlyMap.of("data", JavaOnlyMap.of("value", -1234567890, "rupeeFormatted", false))))
    turboManager.updateProperties(turbo, ReactStylesDiffMap(JavaOnlyMap.of("value", -1234567890.0)))
    looper.idleFor(Duration.ofSeconds(1))
    assertEquals("-1234567890", drawnText(slot))
    assertEquals("-1234567890", drawnText(turbo))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun carouselInAWindowShowsItsServedSlides() {
    // The server holds one response, a blue PNG, for the single slide.
    val server = MockWebServer().apply { enqueue(MockResponse().setBody(png(Color.BLUE))) }
    val manager = managerOf<CarouselPackage>()
    val view = create<CarouselView>(manager, "images", JavaOnlyArray.of(JavaOnlyMap.of("imageUrl", server.url("/slide.png").toString())))
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", false)))
    show(view, 300)
    // Waits until the slide's image has been fetched and set on the ImageView.
    idleMainUntil { view.findViewById<ImageView>(R.id.imageSlider)?.drawable != null }
    // Confirms the image came from the mock server at the requested path.
    assertEquals("/slide.png", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
    val slide = view.findViewById<ImageView>(R.id.imageSlider)
    // The slide's page fills the pager's full height.
    assertEquals(view.viewPager.height, (slide.parent as View).height)
    val drawn = Bitmap.createBitmap(slide.width, slide.height, Bitmap.Config.ARGB_8888).also { slide.draw(Canvas(it)) }
    // Blue at the centre pixel shows the served image is drawn, not a placeholder.
    assertEquals(Color.BLUE, drawn.getPixel(slide.width / 2, slide.height / 2))
    server.shutdown()
  }

  @Test
  fun slotMachineTurboMeasuresTheFormattedValue() {
    // Display metrics must be initialised before the view and the manager measure.
    DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(context)
    val manager = SlotMachineTurboPackage().createViewManagers(context).single()
    val view = create<NativeSlotMachineTurboView>(manager,
      "value", 1234.0, "rupeeFormatted", true, "fixedCharWidth", 10.0, "separatorWidth", 2.0, "color", "#000000")
    view.measure(0, 0)
    assertEquals(58, view.measuredWidth)           // "₹1234": five 10 dp cells and four 2 dp separators
    val props = JavaOnlyMap.of("fontFamily", "none", "fontSize", 14.0, "letterSpacing", 0.0, "value", 99,
      "rupeeFormatted", false, "fixedCharWidth", 10.0, "separatorWidth", 0.0)
    // Value 99 unformatted gives two 10 dp cells and no separator width, so 2 × 10 = 20.
    val size = manager.measure(themed, null, props, null, 0f, YogaMeasureMode.UNDEFINED, 0f, YogaMeasureMode.UNDEFINED, null)
    assertEquals(20f, YogaMeasureOutput.getWidth(size))
    // Props that JS leaves out take their defaults.
    val partial = manager.measure(themed, null, JavaOnlyMap.of("value", 99), null, 0f, YogaMeasureMode.UNDEFINED, 0f, YogaMeasureMode.UNDEFINED, null)
    assertTrue(YogaMeasureOutput.getWidth(partial) > 0f)
  }

  @Test
  fun scratchCardTakesItsPathAndAnimationConfig() {
    val manager = ScratchRevealPackage().createViewManagers(context).single() as ScratchRevealViewManager
    val view = create<ScratchRevealView>(manager,
      "pathConfig", JavaOnlyMap.of("width", 24.0, "strokeCap", "square", "cutoffArea", 55.0),
      "animationConfig", JavaOnlyMap.of("animationType", "none", "animationDuration", 100))
    assertEquals(24f, view.strokeWidth)
    assertEquals(55f, view.cutoffArea)
    assertEquals(Paint.Cap.SQUARE, view.strokePaint.strokeCap)
    assertEquals(100L, view.animationDuration)
    // The new pathConfig replaces the old one rather than merging: width 8 is given, and the
    // missing cutoffArea returns to its default.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("pathConfig", JavaOnlyMap.of("width", 8.0))))
    assertEquals(30f, view.cutoffArea)            // the default share to scratch
  }

  @Test
  fun carouselBuildsItsPagerAndScrollsByItself() {
    val manager = CarouselPackage().createViewManagers(context).single()
    val slide = { url: String -> JavaOnlyMap.of("imageUrl", url) }
    val view = create<CarouselView>(manager, "images", JavaOnlyArray.of(slide("a.png"), slide("b.png")),
      "autoPlay", true, "timeDelay", 1000.0)
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", true)))
    // Infinite scroll reports Int.MAX_VALUE pages, so paging never reaches an end.
    assertEquals(Int.MAX_VALUE, view.viewPager.adapter!!.itemCount)
    assertEquals(10, view.viewPager.currentItem)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    // After one timeDelay of 1000 ms, autoplay moves one page forward, from 10 to 11.
    assertEquals(11, view.viewPager.currentItem)

    val broken = create<CarouselView>(manager, "images", JavaOnlyArray.of(slide("a.png"), JavaOnlyMap(), slide("c.png")))
    manager.updateProperties(broken, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", false)))
    // The empty map is the second entry, so only "a.png" becomes a page.
    assertEquals(1, broken.viewPager.adapter!!.itemCount)   // parsing stops at the entry without an image

    // A list whose only entry has no image yields zero pages even with infiniteScroll true, and
    // showing and idling it does not fail.
    val empty = create<CarouselView>(manager, "images", JavaOnlyArray.of(JavaOnlyMap()))
    manager.updateProperties(empty, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", true)))
    show(empty, 300)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(0, empty.viewPager.adapter!!.itemCount)
  }

  @Test
  fun carouselIsBuiltOnceItsPropsAreSetAndReplacedWhenTheyChange() {
    val manager = managerOf<CarouselPackage>()
    val slide = { url: String -> JavaOnlyMap.of("imageUrl", url) }
    // No infiniteScroll prop: the pager is built from the transaction's images, infinite by default.
    val view = create<CarouselView>(manager, "images", JavaOnlyArray.of(slide("a.png"), slide("b.png")), "timeDelay", 1000.0)
    show(view, 300)
    // The pager exists as soon as the view is shown, built from the images prop alone.
    assertEquals(Int.MAX_VALUE, view.viewPager.adapter!!.itemCount)
    // Lifting a pause with autoPlay off moves nothing.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("pauseAutoScroll", false)))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
    assertEquals(10, view.viewPager.currentItem)
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", false)))
    // Changing infiniteScroll rebuilds the pager in place, so the view still has one child. The
    // finite pager has exactly the two images as pages.
    assertEquals(1, view.childCount)
    assertEquals(2, view.viewPager.adapter!!.itemCount)
  }
}

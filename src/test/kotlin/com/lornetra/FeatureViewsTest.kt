package com.lornetra

import android.graphics.Paint
import android.os.Looper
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
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureViewsTest {
  private val context = ReactTestHost().context
  private val themed = ThemedReactContext(context, context, null, -1)

  @Suppress("UNCHECKED_CAST")
  private fun <V> create(manager: ViewManager<*, *>, vararg props: Any?): V {
    manager as ViewManager<android.view.View, *>
    val view = manager.createView(1, themed, null, null, null)
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
    return view as V
  }

  @Test
  fun slotMachineTakesItsDataAndFormatsRupees() {
    val view = create<SlotMachineView>(SlotMachinePackage().createViewManagers(context).single(),
      "data", JavaOnlyMap.of("value", 1234, "rupeeFormatted", true, "initialValue", 12),
      "color", "#FF0000", "isReady", true)
    assertEquals(1234, view.currentValue)
    assertEquals(12, view.initialValue)
    assertEquals("₹1,234", view.formatValue(1234))
    view.setFixedCharWidth(10f)
    assertEquals("₹1234", view.formatValue(1234))    // fixed-width cells drop the commas
  }

  @Test
  fun slotMachineTurboMeasuresTheFormattedValue() {
    DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(context)
    val manager = SlotMachineTurboPackage().createViewManagers(context).single()
    val view = create<NativeSlotMachineTurboView>(manager,
      "value", 1234.0, "rupeeFormatted", true, "fixedCharWidth", 10.0, "separatorWidth", 2.0, "color", "#000000")
    view.measure(0, 0)
    assertEquals(58, view.measuredWidth)           // "₹1234": five 10 dp cells and four 2 dp separators
    val props = JavaOnlyMap.of("fontFamily", "none", "fontSize", 14.0, "letterSpacing", 0.0, "value", 99,
      "rupeeFormatted", false, "fixedCharWidth", 10.0, "separatorWidth", 0.0)
    val size = manager.measure(themed, null, props, null, 0f, YogaMeasureMode.UNDEFINED, 0f, YogaMeasureMode.UNDEFINED, null)
    assertEquals(20f, YogaMeasureOutput.getWidth(size))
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
    assertEquals(Int.MAX_VALUE, view.viewPager.adapter!!.itemCount)
    assertEquals(10, view.viewPager.currentItem)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    assertEquals(11, view.viewPager.currentItem)

    val broken = create<CarouselView>(manager, "images", JavaOnlyArray.of(slide("a.png"), JavaOnlyMap(), slide("c.png")))
    manager.updateProperties(broken, ReactStylesDiffMap(JavaOnlyMap.of("infiniteScroll", false)))
    assertEquals(1, broken.viewPager.adapter!!.itemCount)   // parsing stops at the entry without an image
  }
}

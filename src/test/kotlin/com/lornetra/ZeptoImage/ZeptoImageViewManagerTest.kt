package com.lornetra.ZeptoImage

import android.graphics.PorterDuffColorFilter
import android.widget.ImageView.ScaleType
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.lornetra.testing.ReactTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZeptoImageViewManagerTest {
  private val host = ReactTestHost()
  private val context = host.context

  @Test
  fun imageViewTakesItsPropsAndThumbHashPlaceholder() {
    val manager = ZeptoImagePackage().createViewManagers(context).single() as ZeptoImageViewManager
    assertEquals("NativeImageComponent", manager.name)
    val view = manager.createView(1, ThemedReactContext(context, context, null, -1), null, null, null) as ZeptoImageView
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(
      "source", "file:///nowhere/image.png",
      "thumbHash", "1QcSHQRnh493V4dIh4eXh1h4kJUI",
      "resizeMode", "contain",
      "tintColor", 0xFF112233.toInt())))
    assertEquals("file:///nowhere/image.png", view.sourceUri)
    assertEquals(ScaleType.FIT_CENTER, view.scaleType)
    assertTrue(view.colorFilter is PorterDuffColorFilter)
    val placeholder = view.getThumbHashDrawable()
    assertNotNull(placeholder)
    assertEquals(32, maxOf(placeholder!!.intrinsicWidth, placeholder.intrinsicHeight))

    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("resizeMode", null, "tintColor", null)))
    assertEquals(ScaleType.CENTER_CROP, view.scaleType)
    assertNull(view.tintColorValue)
    assertNull(view.colorFilter)
    manager.onHostPause()
    manager.onDropViewInstance(view)
  }
}

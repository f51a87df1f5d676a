/*
 * Tests the image view manager registered as NativeImageComponent. The first test sets source,
 * thumbHash, resizeMode and tintColor, then checks the view's fields, scale type, colour filter
 * and placeholder drawable before clearing and replacing those props. The second test adds the
 * view to a real activity window and points its source at a MockWebServer serving a green PNG.
 * With native graphics it redraws until the centre pixel turns green.
 */
package com.lornetra.ZeptoImage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView.ScaleType
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.lornetra.MainActivity
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.idleMainUntil
import com.lornetra.testing.png
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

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
    // contain becomes FIT_CENTER.
    assertEquals(ScaleType.FIT_CENTER, view.scaleType)
    // A tint colour puts a PorterDuff colour filter on the view.
    assertTrue(view.colorFilter is PorterDuffColorFilter)
    val placeholder = view.getThumbHashDrawable()
    assertNotNull(placeholder)
    // The placeholder decoded from the hash has 32 pixels on its larger side.
    assertEquals(32, maxOf(placeholder!!.intrinsicWidth, placeholder.intrinsicHeight))

    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("resizeMode", null, "tintColor", null)))
    // Null props fall back to CENTER_CROP and remove both the tint value and its filter.
    assertEquals(ScaleType.CENTER_CROP, view.scaleType)
    assertNull(view.tintColorValue)
    assertNull(view.colorFilter)

    // A mode without its own scale type, and a hash too short to decode
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("resizeMode", "repeat", "thumbHash", "")))
    assertEquals(ScaleType.CENTER_CROP, view.scaleType)
    // An empty hash gives no placeholder drawable.
    assertNull(view.getThumbHashDrawable())
    // Ends by running the pause and drop paths on a view that still has its props set.
    manager.onHostPause()
    manager.onDropViewInstance(view)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun imageInAWindowDrawsThePictureServedAtItsSource() {
    // png builds an encoded image of one colour, used as the server's body.
    val server = MockWebServer().apply { enqueue(MockResponse().setBody(png(Color.GREEN))) }
    val manager = ZeptoImagePackage().createViewManagers(context).single() as ZeptoImageViewManager
    val view = manager.createView(2, ThemedReactContext(context, context, null, -1), null, null, null) as ZeptoImageView
    // Adds the view to a real window at 80 by 80, so the loaded bitmap has a size to be drawn at.
    Robolectric.buildActivity(MainActivity::class.java).setup().get().addContentView(view, ViewGroup.LayoutParams(80, 80))
    // Setting only source is enough to start the load from the server.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("source", server.url("/p/ab12.png").toString())))
    assertEquals("/p/ab12.png", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
    val drawn = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)
    // Each round advances the main looper by 300 ms so the load's main-thread callbacks run, then
    // redraws until the centre pixel is green.
    idleMainUntil {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
      view.draw(Canvas(drawn))
      drawn.getPixel(40, 40) == Color.GREEN
    }
    server.shutdown()
  }
}

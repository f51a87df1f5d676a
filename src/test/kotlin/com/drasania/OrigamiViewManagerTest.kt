/*
 * Checks that the autolinked package yields a single manager named OrigamiView, whose color prop
 * sets a ColorDrawable background, rejects unparseable text with a RuntimeException, and clears
 * the background when JS sends null.
 */
package com.drasania

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrigamiViewManagerTest {
  private val context = ReactTestHost().context

  @Test
  fun autolinkedOrigamiViewTakesItsColor() {
    val manager = appPackage<OrigamiPackage>().createViewManagers(context).single() as OrigamiViewManager
    assertEquals("OrigamiView", manager.name)
    val view = manager.createView(1, ThemedReactContext(context, context, null, -1), null, null, null)
    // updateProperties applies each key of the diff map through the manager's prop setters, as the
    // bridge would on a prop change.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("color", "#FF8800")))
    // Colors are compared as parsed ints, so the drawable must hold exactly the parsed value.
    assertEquals(Color.parseColor("#FF8800"), (view.background as ColorDrawable).color)
    assertThrows(RuntimeException::class.java) {
      manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("color", "not-a-color")))
    }
    // JS dropping the prop clears the colour.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("color", null)))
    assertNull(view.background)
  }
}

/*
 * Backs the OrigamiView component with a plain Android View whose only prop, color, sets or clears
 * the view's background.
 */
package com.drasania

import android.graphics.Color
import android.view.View
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

public class OrigamiViewManager : SimpleViewManager<View>() {
  override fun getName() = "OrigamiView"

  override fun createViewInstance(reactContext: ThemedReactContext) = View(reactContext)

  @ReactProp(name = "color")
  fun setColor(view: View, color: String?) {
    // A null color removes the background instead of keeping the previous color.
    if (color == null) {
      view.background = null
      return
    }
    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
    // IllegalArgumentException for strings it cannot parse.
    view.setBackgroundColor(Color.parseColor(color))
  }
}

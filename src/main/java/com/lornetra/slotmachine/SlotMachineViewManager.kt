/*
 * Exposes SlotMachineView to React Native under the name "SlotMachineView" and maps JS props onto
 * its setters. The data prop applies the initial value, format and fixed width before the value
 * itself. isReady releases an animation deferred until then, and the view's topChange event
 * reaches JS as a bubbling onChange.
 */
package com.lornetra.slotmachine

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class SlotMachineViewManager : SimpleViewManager<SlotMachineView>() {
  private var slotMachineView: SlotMachineView? = null
  override fun getName() = "SlotMachineView"

  /**
   * Makes the view's topChange events reach JS through an onChange handler that bubbles.
   */
  override fun getExportedCustomBubblingEventTypeConstants() =
      mapOf(
          "topChange" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onChange")),
      )

  override fun createViewInstance(reactContext: ThemedReactContext): SlotMachineView {
    slotMachineView = SlotMachineView(reactContext)
    return slotMachineView as SlotMachineView
  }

  @ReactProp(name = "data")
  fun setData(view: SlotMachineView, data: ReadableMap) {
    val value = data.getInt("value")
    val rupeeFormatted = data.getBoolean("rupeeFormatted")
    // A missing or null fixedCharWidth becomes -1, which the view treats as no fixed width.
    val fixedCharWidth =
        if (data.hasKey("fixedCharWidth") && !data.isNull("fixedCharWidth"))
            data.getDouble("fixedCharWidth")
        else -1.0
    // Without initialValue, the first roll starts from value itself.
    val initialValue =
        if (data.hasKey("initialValue") && !data.isNull("initialValue"))
            data.getInt("initialValue")
        else value

    // These must be set before setCurrentValue, which formats the old and new strings with them.
    // On the first call, a value of 0 matches the view's starting currentValue, so no transitions
    // are built.
    view.setInitialValue(initialValue)
    view.rupeeFormatted = rupeeFormatted
    view.setFixedCharWidth(fixedCharWidth.toFloat())

    view.setCurrentValue(value)
  }

  @ReactProp(name = "isReady")
  fun setColor(view: SlotMachineView, isReady: Boolean) {
    view.ready = isReady
    // Replays a roll requested before the view was ready, from initialValue to the current value;
    // plain values use the same digits formatValue would give.
    if (view.pendingAnimation && isReady) {
      if (!view.rupeeFormatted) {
        view.buildTransitions(view.initialValue.toString(), view.currentValue.toString())
      } else {
        // Both the start and target strings go through the grouping formatter.
        view.buildTransitions(view.formatValue(view.initialValue), view.formatValue(view.currentValue))
      }
      view.measureWidth()
      view.startAnimation()
    }
  }

  @ReactProp(name = "color")
  fun setColor(view: SlotMachineView, hex: String?) {
    // A removed colour goes back to the paint's default, black.
    view.setColor(hex ?: "#000000")
  }

  @ReactProp(name = "fontFamily")
  fun setFontFamily(view: SlotMachineView, value: String) {
    view.setFontFamily(value)
  }

  @ReactProp(name = "fontSize")
  fun setFontSize(view: SlotMachineView, value: Float) {
    view.setFontSize(value)
  }

  @ReactProp(name = "separatorWidth")
  fun setSeparatorWidth(view: SlotMachineView, value: Float) {
    view.setSeparatorWidth(value)
  }

  @ReactProp(name = "letterSpacing")
  fun setLetterSpacing(view: SlotMachineView, value: Float) {
    view.setLetterSpacing(value)
  }

  @ReactProp(name = "separatorColor")
  fun setSeparatorColor(view: SlotMachineView, hex: String?) {
    // A removed separator colour also falls back to black.
    view.setSeparatorColor(hex ?: "#000000")
  }

  @ReactProp(name = "animateFromStart")
  fun setAnimateFromStart(view: SlotMachineView, value: Boolean) {
    view.setAnimateFromStart(value)
  }
}

package com.lornetra.SlotMachineTurbo

import android.content.Context

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.NativeSlotMachineTurboViewManagerDelegate
import com.facebook.react.viewmanagers.NativeSlotMachineTurboViewManagerInterface
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput

@ReactModule(name = NativeSlotMachineTurboViewManager.NAME)
class NativeSlotMachineTurboViewManager : SimpleViewManager<NativeSlotMachineTurboView>(),
  NativeSlotMachineTurboViewManagerInterface<NativeSlotMachineTurboView> {
  private val mDelegate: ViewManagerDelegate<NativeSlotMachineTurboView>

  init {
    mDelegate = NativeSlotMachineTurboViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<NativeSlotMachineTurboView>? {
    return mDelegate
  }

  override fun getName(): String {
    return NAME
  }

  override fun createViewInstance(context: ThemedReactContext): NativeSlotMachineTurboView {
    return NativeSlotMachineTurboView(context)
  }

  /**
   * Called after all props are applied.
   *
   * This is necessary because:
   * - Props can be set in any order
   * - Layout may be recalculated after prop updates
   * - applyPendingValue itself triggers layout calculation
   *
   * Therefore it must run at the end of the update transaction
   * to ensure all layout properties are stable before it runs.
   */
  override fun onAfterUpdateTransaction(view: NativeSlotMachineTurboView) {
    // Must run after all props have been applied, because the transitions depend on
    // rupeeFormatted, fixedCharWidth and the values together.
    super.onAfterUpdateTransaction(view)
    view.applyPendingValue()
  }

  @ReactProp(name = "animateFromStart")
  override fun setAnimateFromStart(view: NativeSlotMachineTurboView?, value: Boolean) {
    view?.setAnimateFromStart(value)
  }

  @ReactProp(name = "color")
  override fun setColor(view: NativeSlotMachineTurboView?, color: String?) {
    // A null colour becomes "", which Color.parseColor does not accept as a colour.
    view?.setColor(color ?: "")
  }

  @ReactProp(name = "fixedCharWidth")
  override fun setFixedCharWidth(view: NativeSlotMachineTurboView?, value: Double) {
    view?.setFixedCharWidth(value.toFloat())
  }

  @ReactProp(name = "fontFamily")
  override fun setFontFamily(view: NativeSlotMachineTurboView?, fontFamily: String?) {
    view?.setFontFamily(fontFamily ?: "")
  }

  @ReactProp(name = "fontSize")
  override fun setFontSize(view: NativeSlotMachineTurboView?, value: Double) {
    view?.setFontSize(value.toFloat())
  }

  @ReactProp(name = "initialDelay")
  override fun setInitialDelay(view: NativeSlotMachineTurboView?, value: Int) {
    view?.setInitialDelay(value)
  }

  @ReactProp(name = "initialValue")
  override fun setInitialValue(view: NativeSlotMachineTurboView?, value: Int) {
    view?.setInitialValue(value)
  }

  @ReactProp(name = "letterSpacing")
  override fun setLetterSpacing(view: NativeSlotMachineTurboView?, value: Double) {
    view?.setLetterSpacing(value.toFloat())
  }

  @ReactProp(name = "rupeeFormatted")
  override fun setRupeeFormatted(view: NativeSlotMachineTurboView?, value: Boolean) {
    // Only the flag is stored here. The text is formatted again on the next applyPendingValue.
    view?.let { it.rupeeFormatted = value }
  }

  @ReactProp(name = "separatorColor")
  override fun setSeparatorColor(view: NativeSlotMachineTurboView?, separatorColor: String?) {
    view?.setSeparatorColor(separatorColor ?: "")
  }

  @ReactProp(name = "separatorWidth")
  override fun setSeparatorWidth(view: NativeSlotMachineTurboView?, value: Double) {
    view?.setSeparatorWidth(value.toFloat())
  }

  @ReactProp(name = "value")
  override fun setValue(view: NativeSlotMachineTurboView?, value: Int) {
    view?.setCurrentValue(value)
  }

  /**
   * Called by the layout engine to measure the view.
   *
   * The size is computed from the props by applying them to a temporary
   * view instance that is never attached to the window.
   */
  override fun measure(
    context: Context, localData: ReadableMap?, props: ReadableMap?, state: ReadableMap?,
    width: Float, widthMode: YogaMeasureMode?, height: Float, heightMode: YogaMeasureMode?,
    attachmentsPositions: FloatArray?
  ): Long {
    // These defaults apply when props is null, and for the numeric and boolean props also when
    // the key is missing or null in a non-null map.
    val fontFamily = props?.getString("fontFamily") ?: ""
    val fontSize = props.withKey("fontSize")?.getDouble("fontSize")?.toFloat() ?: 14f
    val letterSpacing = props.withKey("letterSpacing")?.getDouble("letterSpacing")?.toFloat() ?: 0f
    val value = props.withKey("value")?.getInt("value") ?: 0
    val rupeeFormatted = props.withKey("rupeeFormatted")?.getBoolean("rupeeFormatted") ?: false
    val fixedCharWidth = props.withKey("fixedCharWidth")?.getDouble("fixedCharWidth")?.toFloat() ?: 0f
    val separatorWidth = props.withKey("separatorWidth")?.getDouble("separatorWidth")?.toFloat() ?: 0f

    // Create temporary view instance that is not attached to any view hierarchy
    val tempView = NativeSlotMachineTurboView(context as ThemedReactContext)

    // Apply attributes to temporarily created view
    tempView.setFontFamily(fontFamily)
    // Font size is set before letter spacing, because the spacing is converted to ems using the
    // current text size.
    tempView.setFontSize(fontSize)
    tempView.setLetterSpacing(letterSpacing)
    tempView.rupeeFormatted = rupeeFormatted
    // Called even when the prop is 0. A result of 0 is not above 0, so it keeps measured
    // proportional widths.
    tempView.setFixedCharWidth(fixedCharWidth)
    tempView.setSeparatorWidth(separatorWidth)
    // Set last and then applied, so the width reflects the final formatting and character-width
    // settings.
    tempView.setCurrentValue(value)
    tempView.applyPendingValue()

    // requiredWidth and requiredHeight are already in device pixels, and this converts them back
    // to the units Yoga uses.
    val widthPx = PixelUtil.toDIPFromPixel(tempView.requiredWidth)
    val heightPx = PixelUtil.toDIPFromPixel(tempView.requiredHeight.toFloat())

    return YogaMeasureOutput.make(widthPx, heightPx)
  }

  private fun ReadableMap?.withKey(key: String): ReadableMap? =
    this?.takeIf { it.hasKey(key) && !it.isNull(key) }

  companion object {
    const val NAME = "NativeSlotMachineTurboView"
  }
}

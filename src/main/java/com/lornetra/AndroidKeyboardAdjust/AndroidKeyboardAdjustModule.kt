/*
 * Lets JavaScript change how the current activity's window handles the soft keyboard. Each
 * exported method picks one constant and passes it to setAdjust or setState, which supply the
 * matching mask to setSoftInputMode. That method clears only the masked bits of the window's
 * current mode and sets the new ones, on the UI thread.
 */
package com.lornetra.AndroidKeyboardAdjust

import android.view.WindowManager.LayoutParams
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.lornetra.NativeAndroidKeyboardAdjustSpec

class AndroidKeyboardAdjustModule(reactContext: ReactApplicationContext) :
  NativeAndroidKeyboardAdjustSpec(reactContext) {

  /**
   * Changes one half of the current activity's soft input mode, the resize mode or the visibility
   * state, and keeps the other half. Without an activity nothing changes.
   */
  private fun setSoftInputMode(mask: Int, mode: Int) {
    val activity = currentActivity ?: return
    UiThreadUtil.runOnUiThread {
      val window = activity.window
      // Example: a mode of ADJUST_RESIZE plus STATE_HIDDEN becomes ADJUST_PAN plus STATE_HIDDEN
      // after setAdjustPan. The state bits lie outside SOFT_INPUT_MASK_ADJUST, so they survive the
      // "and" with its inverse.
      window.setSoftInputMode((window.attributes.softInputMode and mask.inv()) or mode)
    }
  }

  private fun setAdjust(mode: Int) = setSoftInputMode(LayoutParams.SOFT_INPUT_MASK_ADJUST, mode)

  private fun setState(mode: Int) = setSoftInputMode(LayoutParams.SOFT_INPUT_MASK_STATE, mode)

  override fun setAdjustNothing() = setAdjust(LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

  override fun setAdjustUnspecified() = setAdjust(LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)

  override fun setAdjustPan() = setAdjust(LayoutParams.SOFT_INPUT_ADJUST_PAN)

  override fun setAdjustResize() = setAdjust(LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

  override fun setAlwaysHidden() = setState(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

  override fun setAlwaysVisible() = setState(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

  override fun setHidden() = setState(LayoutParams.SOFT_INPUT_STATE_HIDDEN)

  override fun setStateUnspecified() = setState(LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)

  override fun setUnchanged() = setState(LayoutParams.SOFT_INPUT_STATE_UNCHANGED)

  override fun setVisible() = setState(LayoutParams.SOFT_INPUT_STATE_VISIBLE)
}

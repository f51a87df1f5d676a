package com.pelvenex.truesheet.core

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import com.facebook.react.uimanager.PixelUtil
import com.pelvenex.truesheet.TrueSheetKeyboardCallback

class KeyboardLayoutListener(
  private val view: View,
  private val listener: TrueSheetKeyboardCallback,
  private val keyboardManager: KeyboardManager
) : ViewTreeObserver.OnGlobalLayoutListener {

  private var lastViewHeight: Int = 0

  override fun onGlobalLayout() {
    val heightDiff = view.rootView.height - view.height
    val keyboardThreshold = PixelUtil.toPixelFromDIP(200F)

    // The keyboard counts as shown when the root view is taller than this view by more than the
    // 200dp threshold.
    if (heightDiff > keyboardThreshold) {
      val inputMethodManager =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

      val viewHeight = view.height

      // Reports a show once per new height, and only while an input is accepting text.
      if (viewHeight != lastViewHeight && inputMethodManager.isAcceptingText) {
        listener.onKeyboardChanged(viewHeight, true)
        lastViewHeight = viewHeight
        keyboardManager.keyboardVisible = true
      }
    } else if (keyboardManager.keyboardVisible) {
      // A hide is reported only once, since keyboardVisible guards it. Resetting
      // lastViewHeight lets the next show notify again.
      listener.onKeyboardChanged(null, false)
      lastViewHeight = 0
      keyboardManager.keyboardVisible = false
    }
  }

}

/*
 * Holds the shared keyboardVisible flag, which KeyboardLayoutListener sets when a keyboard shows
 * and clears when it hides.
 */
package com.pelvenex.truesheet.core

import android.view.View

class KeyboardManager {
  interface OnKeyboardChangeListener

  var keyboardVisible: Boolean = false
  lateinit var contentView: View
  private lateinit var keyboardListener: KeyboardLayoutListener
}

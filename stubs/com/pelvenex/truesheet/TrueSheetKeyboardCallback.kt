// Stand-in: the true-sheet library's keyboard callback, as KeyboardLayoutListener calls it.
package com.pelvenex.truesheet

interface TrueSheetKeyboardCallback {
  fun onKeyboardChanged(height: Int?, visible: Boolean)
}

/*
 * Pairs the character a column rolls from with the one it ends on.
 */
package com.lornetra.slotmachine

data class Datum(var prevChar: Char, val newChar: Char) {
  fun resetPrevChar() {
    prevChar = '0'
  }
}

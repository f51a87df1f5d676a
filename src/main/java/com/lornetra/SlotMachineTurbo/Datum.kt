/*
 * Holds a pair of characters; the previous one can be reset to '0', while the new one is fixed.
 */
package com.lornetra.SlotMachineTurbo

data class Datum(private var prevChar: Char, private val newChar: Char) {
    fun getNewChar(): Char {
        return newChar
    }

    fun getPrevChar(): Char {
        return prevChar
    }

    fun resetPrevChar() {
        prevChar = '0'
    }
}

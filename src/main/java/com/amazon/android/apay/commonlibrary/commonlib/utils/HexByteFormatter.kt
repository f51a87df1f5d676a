/*
 * Formats a byte as two uppercase hex digits; -1 gives FF.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte) = "%02X".format(b)
}

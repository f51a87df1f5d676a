/*
 * Formats a byte as two hex digits, so 10 gives 0a and -1 gives ff.
 */
package com.prirador.v2.android.sdk.provider

private object HexByteFormat : (Byte) -> String {
    override fun invoke(value: Byte): String = "%02x".format(value)
}

/*
 * Byte helpers for card reading: hex formatting and setting single bits.
 */
package com.lorrerex.card_reader_lib.xutils;

public final class BytesUtils {
    /**
     * Hex digits, one space between bytes; null gives an empty string.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // Masking with 0xFF stops negative bytes from printing with sign bits; for
                // example, -1 gives FF and 10 gives 0A.
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    // Bit 0 is the lowest
    public static byte setBit(int bit, byte value) {
        // For example, setBit(3, 0x01) gives 0x09.
        return (byte) (value | (1 << bit));
    }
}

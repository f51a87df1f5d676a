/*
 * Supplies terminal-side values for requested tags at their requested lengths. Every tag gets
 * zeros except the terminal transaction qualifiers, whose bits are set here.
 */
package com.lorrerex.card_reader_lib.xutils;

import java.security.SecureRandom;
import java.util.Arrays;

public final class EmvTerminal {
    static {
        new SecureRandom();
    }

    public static byte[] fillTagValue(TagAndLength tagAndLength) {
        byte[] result = new byte[tagAndLength.length];
        // Any other tag leaves value null, so its result stays all zeros.
        byte[] value = tagAndLength.tag == EmvTags.TERMINAL_TRANSACTION_QUALIFIERS ? buildTerminalQualifiers() : null;
        BytesUtils.bytesToString(value);
        if (value != null) {
            // A longer value is cut to the requested length, and a shorter one leaves trailing
            // zeros.
            System.arraycopy(value, 0, result, 0, Math.min(value.length, result.length));
        }
        return result;
    }

    // Sets bits 5 and 3 of the first qualifier byte
    private static byte[] buildTerminalQualifiers() {
        TerminalTransactionQualifiers terminalTransactionQualifiers = new TerminalTransactionQualifiers();
        byte[] data = terminalTransactionQualifiers.data;
        data[0] = BytesUtils.setBit(5, data[0]);
        data[0] = BytesUtils.setBit(3, data[0]);
        // Returns a copy, so the result does not share the qualifiers object's array.
        return Arrays.copyOf(data, data.length);
    }
}

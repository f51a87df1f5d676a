/*
 * The array is public and mutable, so callers change its bytes directly.
 */
package com.lorrerex.card_reader_lib.xutils;

/**
 * The four bytes of tag 9F66, all bits clear until set.
 */
public final class TerminalTransactionQualifiers {
    public final byte[] data = new byte[4];
}

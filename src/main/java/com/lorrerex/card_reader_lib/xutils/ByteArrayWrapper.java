/*
 * Wraps a byte array so that hashing and equality compare its contents rather than the array's
 * identity, for example when used as a map key.
 */
package com.lorrerex.card_reader_lib.xutils;

import java.util.Arrays;

public final class ByteArrayWrapper {
    public final byte[] bytes;
    public final int hash;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
        // The hash is computed once and the array is not copied, so changing its contents
        // afterwards leaves hash and equals out of step.
        this.hash = Arrays.hashCode(bytes);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayWrapper)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((ByteArrayWrapper) obj).bytes);
    }
}

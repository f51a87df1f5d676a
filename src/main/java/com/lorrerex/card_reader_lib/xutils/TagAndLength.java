/*
 * Pairs a tag with the number of bytes to fill for it.
 */
package com.lorrerex.card_reader_lib.xutils;

public class TagAndLength {
    public ITag tag;
    public int length;

    @Override
    public final String toString() {
        return this.tag.toString() + " length: " + this.length;
    }
}

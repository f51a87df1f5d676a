/*
 * Holds EMV tag constants as ITag values; the private Tag class keeps each id and name only for
 * toString.
 */
package com.lorrerex.card_reader_lib.xutils;

public final class EmvTags {
    public static final ITag TERMINAL_TRANSACTION_QUALIFIERS = new Tag("9F66", "Terminal Transaction Qualifiers");

    private static final class Tag implements ITag {
        private final String id;
        private final String name;

        Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            // For example, this gives "Tag[9F66] (Terminal Transaction Qualifiers)".
            return "Tag[" + id + "] (" + name + ")";
        }
    }
}

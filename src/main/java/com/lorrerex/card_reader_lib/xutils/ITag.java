/*
 * Redeclaring toString makes it part of the tag contract.
 */
package com.lorrerex.card_reader_lib.xutils;

/**
 * An EMV tag; toString names it.
 */
public interface ITag {
    @Override
    String toString();
}

/*
 * Empty class with no members, so nothing here holds or computes state.
 */
package com.lornetra;

public class BR {
}

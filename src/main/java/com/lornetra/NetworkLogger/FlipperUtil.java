/*
 * Declares an empty public class with no fields or methods.
 */
package com.lornetra.NetworkLogger;

public class FlipperUtil {
}

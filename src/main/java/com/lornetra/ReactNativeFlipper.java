/*
 * An empty public class with no fields, methods or behavior.
 */
package com.lornetra;

public class ReactNativeFlipper {}

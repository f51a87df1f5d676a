/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.lanvedor.otp.android.sdk.data;

public class DebugSignal {
}

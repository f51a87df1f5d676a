/*
 * Declares the setter the delegate calls for the "adConfig" prop; the map it receives may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

public interface NativeGAMViewManagerInterface<T extends View> {
  void setAdConfig(T view, @Nullable ReadableMap value);
}

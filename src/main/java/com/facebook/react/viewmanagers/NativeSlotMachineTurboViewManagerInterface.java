/*
 * Lists one setter per prop the delegate dispatches. Int and double parameters always arrive with
 * the delegate's null defaults already applied (0, or NaN for font size). The String setters may
 * receive null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface NativeSlotMachineTurboViewManagerInterface<T extends View> {
  void setValue(T view, int value);
  void setInitialValue(T view, int value);
  void setFontSize(T view, double value);
  void setFontFamily(T view, @Nullable String value);
  void setColor(T view, @Nullable String value);
  void setAnimateFromStart(T view, boolean value);
  void setRupeeFormatted(T view, boolean value);
  void setInitialDelay(T view, int value);
  void setSeparatorColor(T view, @Nullable String value);
  void setSeparatorWidth(T view, double value);
  void setFixedCharWidth(T view, double value);
  void setLetterSpacing(T view, double value);
}

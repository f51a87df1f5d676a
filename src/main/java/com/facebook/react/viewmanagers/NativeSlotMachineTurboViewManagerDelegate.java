/*
 * Dispatches each incoming prop by name to a typed setter on the manager. It unboxes the value
 * first and substitutes a fixed default when the value is null. Numbers arrive as Double and are
 * narrowed where the setter takes an int. Unknown names are left to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class NativeSlotMachineTurboViewManagerDelegate<
        T extends View, U extends BaseViewManagerInterface<T> & NativeSlotMachineTurboViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public NativeSlotMachineTurboViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public final void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "value":
        // intValue truncates toward zero, so 3.7 gives 3 and -3.7 gives -3; a null value gives 0.
        mViewManager.setValue(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "initialValue":
        mViewManager.setInitialValue(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "fontSize":
        // A null value becomes NaN rather than 0, so the manager can tell an unset font size from
        // a zero one.
        mViewManager.setFontSize(view, value == null ? Double.NaN : (double) ((Double) value));
        break;
      case "fontFamily":
        mViewManager.setFontFamily(view, value == null ? null : (String) value);
        break;
      case "color":
        mViewManager.setColor(view, value == null ? null : (String) value);
        break;
      case "animateFromStart":
        // A null value becomes false; a value that is not a Boolean throws ClassCastException
        // here.
        mViewManager.setAnimateFromStart(view, value == null ? false : (boolean) ((Boolean) value));
        break;
      case "rupeeFormatted":
        mViewManager.setRupeeFormatted(view, value == null ? false : (boolean) ((Boolean) value));
        break;
      case "initialDelay":
        mViewManager.setInitialDelay(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "separatorColor":
        mViewManager.setSeparatorColor(view, value == null ? null : (String) value);
        break;
      case "separatorWidth":
        // Unlike fontSize, a null width falls back to 0.0 rather than NaN.
        mViewManager.setSeparatorWidth(view, value == null ? 0.0d : (double) ((Double) value));
        break;
      case "fixedCharWidth":
        mViewManager.setFixedCharWidth(view, value == null ? 0.0d : (double) ((Double) value));
        break;
      case "letterSpacing":
        mViewManager.setLetterSpacing(view, value == null ? 0.0d : (double) ((Double) value));
        break;
      default:
        // BaseViewManagerDelegate handles the props common to all views, so it receives every name
        // not matched above.
        super.setProperty(view, propName, value);
    }
  }
}

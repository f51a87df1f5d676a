/*
 * Routes prop updates from React to the view manager. The "adConfig" prop is cast to a ReadableMap
 * and passed to setAdConfig. Any other prop name goes to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class NativeGAMViewManagerDelegate<
        T extends View, U extends BaseViewManagerInterface<T> & NativeGAMViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public NativeGAMViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public final void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "adConfig":
        // A null value passes the cast unchanged, so setAdConfig must accept null, as the
        // interface's @Nullable allows.
        mViewManager.setAdConfig(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}

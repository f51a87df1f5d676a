/*
 * Declares the JS-facing contract for a native module with ten no-argument methods named after
 * Android soft-input adjust and visibility modes. A concrete subclass supplies every body. React
 * Native finds the module through getName, and JS gets no reply from any of the calls.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAndroidKeyboardAdjustSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JS looks the module up by this key, so renaming it breaks every JS caller.
   */
  public static final String NAME = "NativeAndroidKeyboardAdjust";

  public NativeAndroidKeyboardAdjustSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void setAdjustNothing();

  @ReactMethod
  @DoNotStrip
  public abstract void setAdjustUnspecified();

  @ReactMethod
  @DoNotStrip
  public abstract void setAdjustPan();

  @ReactMethod
  @DoNotStrip
  public abstract void setAdjustResize();

  @ReactMethod
  @DoNotStrip
  public abstract void setAlwaysHidden();

  @ReactMethod
  @DoNotStrip
  public abstract void setAlwaysVisible();

  @ReactMethod
  @DoNotStrip
  public abstract void setHidden();

  @ReactMethod
  @DoNotStrip
  public abstract void setStateUnspecified();

  @ReactMethod
  @DoNotStrip
  public abstract void setUnchanged();

  @ReactMethod
  @DoNotStrip
  public abstract void setVisible();
}

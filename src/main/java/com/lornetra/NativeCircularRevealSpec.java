/*
 * Declares a native module with one asynchronous method that takes reveal geometry, a duration, a
 * completion callback and a promise. A concrete subclass implements it.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCircularRevealSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeCircularReveal";

  public NativeCircularRevealSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Every number arrives as a double because JS numbers cross the bridge as doubles. A React
   * Native Callback or Promise may be settled only once.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void runReveal(
    double x,
    double y,
    double startRadius,
    double endRadius,
    double width,
    double height,
    double duration,
    Callback onComplete,
    Promise promise
  );
}

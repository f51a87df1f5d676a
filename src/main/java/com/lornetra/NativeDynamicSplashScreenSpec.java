/*
 * Declares a native module with one hide call that returns nothing and two promise-based queries.
 * A concrete subclass implements all three.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeDynamicSplashScreenSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeDynamicSplashScreen";

  public NativeDynamicSplashScreenSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void hide();

  /**
   * The answer comes only when the implementation resolves or rejects the promise, and JS awaits
   * it instead of getting a return value.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void getActiveCampaignName(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getIsAnimationFinished(Promise promise);
}

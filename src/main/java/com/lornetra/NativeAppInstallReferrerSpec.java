/*
 * Declares a native module with two promise-based methods that return install referrer
 * information, one per source named in each method. A concrete subclass resolves or rejects each
 * promise.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAppInstallReferrerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this key, and JS finds the module by it.
   */
  public static final String NAME = "NativeAppInstallReferrer";

  public NativeAppInstallReferrerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void getInfoGoogle(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getInfoMeta(Promise promise);
}

/*
 * Declares a native module contract keyed by screen name. JS can await a result through a promise,
 * read a state map synchronously, or clear the stored data. A concrete subclass implements all
 * three.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeApiPrefetchSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeApiPrefetch";

  public NativeApiPrefetchSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void awaitAndGetPrefetchResult(String screenName, Promise promise);

  /**
   * This is a blocking synchronous method: the JS thread waits for the returned map, which may be
   * null.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  @Nullable
  public abstract WritableMap getApiPrefetchState(String screenName);

  @ReactMethod
  @DoNotStrip
  public abstract void clearPrefetchData(String screenName);
}

/*
 * Declares a key-value native module. saveShared writes asynchronously and returns nothing, while
 * getShared reads synchronously and may return null. A concrete subclass supplies the storage.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeCredentialsManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeCredentialsManager";

  public NativeCredentialsManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void saveShared(String key, String value);

  /**
   * The call is blocking synchronous, so JS gets the value inline but its thread is held until the
   * native read returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  @Nullable
  public abstract String getShared(String key);
}

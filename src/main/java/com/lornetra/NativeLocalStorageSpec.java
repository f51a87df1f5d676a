/*
 * Declares the local storage contract that JS calls: a synchronous, nullable getItem and an
 * asynchronous setItem that takes the value before the key. NativeLocalStorageModule implements
 * it.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeLocalStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeLocalStorage";

  public NativeLocalStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The call is blocking synchronous, so JS receives the string inline, or null when nothing is
   * stored.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  @DoNotStrip
  public abstract String getItem(String key);

  @ReactMethod
  @DoNotStrip
  public abstract void setItem(String value, String key);
}

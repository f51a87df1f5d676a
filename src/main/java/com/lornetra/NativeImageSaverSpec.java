/*
 * Declares a native module with one promise-based method that takes an image as a base64 string. A
 * concrete subclass implements it and settles the promise.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeImageSaverSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeImageSaver";

  public NativeImageSaverSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The whole image crosses the bridge as a single string.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void saveImageToPhotos(String base64Image, Promise promise);
}

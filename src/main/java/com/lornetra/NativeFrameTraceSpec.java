/*
 * Declares a native tracing module for JS. Six blocking synchronous methods return booleans or
 * strings straight to JS, and six asynchronous void methods mark sections, counters and instants
 * with no reply. A concrete subclass implements every method.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeFrameTraceSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeFrameTrace";

  public NativeFrameTraceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The call is blocking synchronous: JS receives the boolean inline and waits while the native
   * side works.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean hermesDumpSampledTraceToFile(String fileName);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean hermesDisableSamplingProfiler();

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean hermesEnableSamplingProfiler();

  /**
   * Returning a String keeps a nanosecond count exact in JS, where numbers are doubles and lose
   * integer precision above 2^53.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String nowBootNanos();

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String externalFilesDir();

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean dumpStringToFile(String path, String content);

  @ReactMethod
  @DoNotStrip
  public abstract void beginSection(String sectionName);

  @ReactMethod
  @DoNotStrip
  public abstract void endSection();

  /**
   * The cookie is a double because JS numbers cross the bridge as doubles; a cookie of 42 arrives
   * as 42.0.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void beginAsyncSection(String label, double cookie);

  @ReactMethod
  @DoNotStrip
  public abstract void endAsyncSection(String label, double cookie);

  @ReactMethod
  @DoNotStrip
  public abstract void counter(String name, double count);

  @ReactMethod
  @DoNotStrip
  public abstract void instant(String name);
}

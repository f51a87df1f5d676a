package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Spec for TurboModule "NativeRNHapticFeedback".
 * Implementations extend this abstract class and provide trigger().
 */
public abstract class NativeRNHapticFeedbackSpec
        extends ReactContextBaseJavaModule
        implements TurboModule {

    /**
     * Must match the name the JS side requests, or the module resolves to null there.
     */
    public static final String NAME = "NativeRNHapticFeedback";

    public NativeRNHapticFeedbackSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * @param type    haptic hit type
     * @param options trigger options
     */
    @ReactMethod
    @DoNotStrip
    public abstract void trigger(String type, ReadableMap options);
}

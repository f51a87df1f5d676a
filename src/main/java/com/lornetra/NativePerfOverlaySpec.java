/*
 * Declares the JavaScript-facing contract of a React Native module, registered under the name in
 * NAME, whose concrete subclass supplies every abstract method. Methods marked as blocking
 * synchronous hand their boolean, number or string straight back to the waiting JavaScript caller.
 * The void ones are dispatched asynchronously and report nothing back. Together they cover overlay
 * control, event collection with marks, state queries, a sample dump and a jank threshold.
 */
package com.lornetra;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Spec for TurboModule "NativePerfOverlay". Implementations extend this
 * abstract class and provide the @ReactMethod functions below.
 */
public abstract class NativePerfOverlaySpec
        extends ReactContextBaseJavaModule
        implements TurboModule {

    /**
     * Returned by getName, so this is the name the module is registered and looked up under from
     * JavaScript.
     */
    public static final String NAME = "NativePerfOverlay";

    /**
     * The context goes to the base class, which keeps it for subclasses to reach later.
     */
    public NativePerfOverlaySpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    // ── Overlay ──────────────────────────────────────────────────────────
    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract boolean startOverlay();

    /**
     * This is asynchronous and void, so the caller gets no confirmation here; isOverlayRunning is
     * the synchronous way to read the resulting state.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void stopOverlay();

    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract boolean isOverlayRunning();

    // ── Event collection ─────────────────────────────────────────────────
    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract boolean startCollection();

    @ReactMethod
    @DoNotStrip
    public abstract void stopCollection();

    /**
     * The details arrive as a JSON string rather than a map, so the caller serialises them and any
     * parsing is left to the implementation.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void mark(String eventName, String detailsJson);

    @ReactMethod
    @DoNotStrip
    public abstract void clearSamples();

    // ── State / availability ─────────────────────────────────────────────
    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract boolean isCollecting();

    /**
     * Counts are typed double because JavaScript numbers are doubles, so a count of 12 reaches
     * JavaScript as the number 12.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract double sampleCount();

    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract double checkpointCount();

    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract boolean isAvailable();

    // ── Export ───────────────────────────────────────────────────────────
    @ReactMethod(isBlockingSynchronousMethod = true)
    @DoNotStrip
    public abstract String dumpSamples();

    // ── Config ───────────────────────────────────────────────────────────
    @ReactMethod
    @DoNotStrip
    public abstract void setJankThresholdMs(double ms);
}

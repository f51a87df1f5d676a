/*
 * Ties the screen-capture callback to the React host lifecycle. Resume registers
 * screenCaptureListener on the current activity, pause and destroy unregister it, and
 * registeredActivity records which activity holds the callback. The constructor subscribes the
 * module to lifecycle events, so no JS call is needed to start listening.
 */
package com.lornetra.screenShotDetector;

import android.app.Activity;
import android.os.Build;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.lornetra.Utils;

/**
 * Sends SCREENSHOT_EVENT to JavaScript when the screen is captured while the app is in front.
 * Android reports captures only to a visible activity that registered for them (API 34 and up),
 * so the listener follows the resumed activity.
 */
public class ScreenshotDetectionModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private final ScreenCaptureListener screenCaptureListener = new ScreenCaptureListener(this);
  /**
   * Null whenever nothing is registered; it lets pause unregister from the same activity that
   * resume registered with.
   */
  private Activity registeredActivity;

  public ScreenshotDetectionModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addLifecycleEventListener(this);
  }

  @Override
  public String getName() {
    return "ScreenshotDetection";
  }

  @Override
  public void onHostResume() {
    Activity activity = getCurrentActivity();
    // Below API 34 the capture-callback methods don't exist, so nothing is registered.
    // registeredActivity then stays null and pause does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || activity == null) return;
    activity.registerScreenCaptureCallback(activity.getMainExecutor(), screenCaptureListener);
    registeredActivity = activity;
  }

  @Override
  public void onHostPause() {
    if (registeredActivity != null) {
      registeredActivity.unregisterScreenCaptureCallback(screenCaptureListener);
      registeredActivity = null;
    }
  }

  @Override
  public void onHostDestroy() {
    onHostPause();
  }

  public static void dispatchScreenshotEvent(ScreenshotDetectionModule module) {
    Utils.emitJsEvent(module.getReactApplicationContext(), "SCREENSHOT_EVENT", null);
  }
}

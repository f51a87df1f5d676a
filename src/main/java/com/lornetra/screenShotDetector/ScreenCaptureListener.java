/*
 * Bridges the Android screen-capture callback to the detection module: each onScreenCaptured call
 * passes the held module to its static dispatchScreenshotEvent.
 */
package com.lornetra.screenShotDetector;

import android.app.Activity;

public final class ScreenCaptureListener implements Activity.ScreenCaptureCallback {
    public final ScreenshotDetectionModule module;

    public ScreenCaptureListener(ScreenshotDetectionModule module) {
        this.module = module;
    }

    @Override
    public final void onScreenCaptured() {
        ScreenshotDetectionModule.dispatchScreenshotEvent(module);
    }

}

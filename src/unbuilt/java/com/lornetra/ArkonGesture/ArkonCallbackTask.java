/*
 * A Runnable that carries a payload string and a React Native promise, and when run hands both to
 * one of two static ArkonNativeModule handlers. Mode 0 goes to resolvePendingModal; every other
 * value, negatives included, goes to resolveTouchSurface.
 */
package com.lornetra.ArkonGesture;

public final class ArkonCallbackTask implements Runnable {

    public final int mode;
    public final String payload;
    public final com.facebook.react.bridge.Promise promise;

    public ArkonCallbackTask(
        String payload,
        com.facebook.react.bridge.Promise promise,
        int mode) {
        this.mode = mode;
        this.payload = payload;
        this.promise = promise;
    }

    @Override
    public final void run() {

        // The mode selects which ArkonNativeModule handler receives the promise and payload.
        switch (mode) {
            case 0:
                ArkonNativeModule.resolvePendingModal(promise, payload);
                break;
            default:
                ArkonNativeModule.resolveTouchSurface(promise, payload);
                break;
        }
    }
}

/*
 * Runnable that calls the callback's onCallback on whichever thread runs it; run does the same for
 * every kind.
 */
package com.lornetra;

import com.reactnativeplotline.ReactNativeCallback;

public final class ActionRunnable implements Runnable {
    public final ReactNativeCallback callback;
    public final int kind;

    public ActionRunnable(ReactNativeCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onCallback();
    }
}

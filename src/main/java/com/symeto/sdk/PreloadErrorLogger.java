/*
 * An RxJava Consumer that logs a non-null error and swallows it, so the observable's error does
 * not reach RxJava's unhandled-error path.
 */
package com.symeto.sdk;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for the preload observable; it only logs.
 */
class PreloadErrorLogger implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable th) {
        if (th != null) {
            com.symeto.sdk.Utils.Comman.printErrorLogs("" + th);
        }
    }

    public PreloadErrorLogger() {
    }
}

/*
 * Implements a one-argument Kotlin function that resolves a React Native promise with the value it
 * receives. Callbacks sharing one AtomicBoolean settle the promise at most once between them.
 */
package com.lornetra.AppInstallerReferrer;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PromiseCallback implements Function1 {
    public final AtomicBoolean resolvedFlag;
    public final Promise promise;

    public PromiseCallback(AtomicBoolean resolvedFlag, Promise promise) {
        this.resolvedFlag = resolvedFlag;
        this.promise = promise;
    }

    @Override
    public final Object invoke(Object resultObj) {
        // compareAndSet lets only the first caller flip the shared flag from false to true, even
        // across threads, so every later invocation skips resolve and just returns Unit.
        boolean accept = resolvedFlag.compareAndSet(false, true);
        if (accept) {
            promise.resolve(resultObj);
        }
        return Unit.INSTANCE;
    }
}

/*
 * Builds one of two resolvers for a NativeAppInstallReferrer only when invoked, so the factory can
 * be handed out before either resolver is needed.
 */
package com.lornetra.AppInstallerReferrer;

import kotlin.jvm.functions.Function0;

public final class LazyResolverFactory implements Function0 {
    public final int mode;
    public final NativeAppInstallReferrer referrer;

    public LazyResolverFactory(NativeAppInstallReferrer referrer, int mode) {
        this.mode = mode;
        this.referrer = referrer;
    }

    @Override
    public final Object invoke() {
        // Mode 0 selects createGoogleResolver, and every other value, including negatives, falls
        // through to createMetaResolver.
        switch (mode) {
            case 0: {
                return NativeAppInstallReferrer.createGoogleResolver(referrer);
            }
            default: {
                return NativeAppInstallReferrer.createMetaResolver(referrer);
            }
        }
    }
}

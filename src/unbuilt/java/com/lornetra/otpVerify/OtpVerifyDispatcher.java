/*
 * Kotlin one-argument callback that forwards a String to OtpVerifyModule with the stored module
 * and listener type. A callbackKind of 0 calls reportError and any other value calls
 * reportSuccess, returning that method's result.
 */
package com.lornetra.otpVerify;

import com.lornetra.otpVerify.constants.OtpListenerType;

import kotlin.jvm.functions.Function1;

public final class OtpVerifyDispatcher implements Function1 {
    public final int callbackKind;
    public final OtpVerifyModule module;
    public final OtpListenerType listenerType;

    public OtpVerifyDispatcher(OtpVerifyModule otpVerifyModule, OtpListenerType otpListenerType, int i) {
        this.callbackKind = i;
        this.module = otpVerifyModule;
        this.listenerType = otpListenerType;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-String argument throws ClassCastException here, while null passes through
        // unchanged.
        String str = (String) obj;
        switch (this.callbackKind) {
            case 0:
                return OtpVerifyModule.reportError(this.module, this.listenerType, str);
            default:
                return OtpVerifyModule.reportSuccess(this.module, this.listenerType, str);
        }
    }
}

/*
 * Handles an OTP code from the SDK. A non-null code goes to the receiver's static successCallback
 * when one is set and is dropped when none is. A null code is reported through notifyError with no
 * error enum.
 */
package com.lornetra.otpVerify.utils;

import kotlin.jvm.functions.Function1;

import java.util.function.Consumer;

public final class WhatsAppOtpSuccessConsumer implements Consumer {
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String code = (String) obj;
        if (code != null) {
            Function1 callback = WhatsAppOtpBroadcastReceiver.successCallback;
            if (callback != null) {
                callback.invoke(code);
                return;
            }
            return;
        }
        WhatsAppOtpBroadcastReceiver.notifyError(null, new Exception("OTP code is null"));
    }
}

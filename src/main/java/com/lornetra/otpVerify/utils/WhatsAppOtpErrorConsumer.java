/*
 * Adapts the SDK's error callback, a raw BiConsumer, by casting its two arguments to
 * WhatsAppOtpError and Exception. Arguments of any other type throw ClassCastException before
 * reaching the receiver.
 */
package com.lornetra.otpVerify.utils;

import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError;

import java.util.function.BiConsumer;

/**
 * Sends SDK errors to notifyError.
 */
public final class WhatsAppOtpErrorConsumer implements BiConsumer {
    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        WhatsAppOtpError error = (WhatsAppOtpError) obj;
        Exception exception = (Exception) obj2;
        WhatsAppOtpBroadcastReceiver.notifyError(error, exception);
    }
}

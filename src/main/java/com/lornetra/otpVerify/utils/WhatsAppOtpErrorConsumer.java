package com.lornetra.otpVerify.utils;

import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError;
import kotlin.jvm.functions.Function1;

import java.util.function.BiConsumer;

/**
 * Sends SDK errors to notifyError; the local read of successCallback isn't used.
 */
public final class WhatsAppOtpErrorConsumer implements BiConsumer {
    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        WhatsAppOtpError error = (WhatsAppOtpError) obj;
        Exception exception = (Exception) obj2;
        Function1 otpVerifyDispatcher = WhatsAppOtpBroadcastReceiver.successCallback;
        WhatsAppOtpBroadcastReceiver.notifyError(error, exception);
    }
}

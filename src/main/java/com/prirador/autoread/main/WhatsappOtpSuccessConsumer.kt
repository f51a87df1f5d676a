/*
 * Wraps a received code in a successful WhatsAppOTPResult for the reader's callback, or does
 * nothing if no callback is set.
 */
package com.prirador.autoread.main

import java.util.function.Consumer

internal class WhatsappOtpSuccessConsumer(
    private val reader: WhatsappOtpReader,
) : Consumer<String> {
    override fun accept(otp: String) {
        reader.callback?.invoke(
            WhatsAppOTPResult(
                otp = otp,
                errorMessage = null,
                success = true,
            )
        )
    }
}

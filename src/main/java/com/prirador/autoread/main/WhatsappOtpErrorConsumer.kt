/*
 * Builds a failed WhatsAppOTPResult marked STATUS_ERROR from an SDK error and an exception, then
 * passes it to the reader's callback.
 */
package com.prirador.autoread.main

import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError
import java.util.function.BiConsumer

internal class WhatsappOtpErrorConsumer(
    private val reader: WhatsappOtpReader,
) : BiConsumer<WhatsAppOtpError?, Exception?> {

    override fun accept(error: WhatsAppOtpError?, e: Exception?) {
        // The message is the error name plus a newline, followed by the exception message; each
        // part is skipped when it is null.
        val message = buildString {
            error?.let {
                append(it.name)
                append('\n')
            }
            e?.message?.let { message ->
                append(message)
            }
        }
        val callback = reader.callback ?: return
        val result = WhatsAppOTPResult(
            otp = null,
            errorMessage = message,
            success = false,
        )
        result.status = WhatsAppOTPResult.STATUS_ERROR
        callback.invoke(result)
    }
}

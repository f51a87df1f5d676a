/*
 * Adapts the error callback of the OTP SDK to the reader's OtpResult callback.
 */
package com.prirador.loginpage.impl

import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError
import com.prirador.loginpage.model.OtpResult
import java.util.function.BiConsumer

/**
 * Reports a failed read to the reader's callback: the error name and the exception message, one
 * per line.
 */
internal fun getOtpErrorReporter(reader: WhatsappOtpReaderImpl): BiConsumer<WhatsAppOtpError, Exception?> =
    BiConsumer { error, e ->
        val message = listOfNotNull(error.name, e?.message).joinToString("\n")
        // If no callback is set, the error is dropped; a null exception gives just the error name.
        reader.callback?.invoke(OtpResult(null, message, false))
    }

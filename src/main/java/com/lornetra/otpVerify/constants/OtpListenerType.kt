/*
 * A plain enum with no fields, so each constant is known only by its name.
 */
package com.lornetra.otpVerify.constants

/**
 * The OTP channels a retriever can listen on; JS passes the constant name.
 */
enum class OtpListenerType {
    WHATSAPP,
    SMS
}

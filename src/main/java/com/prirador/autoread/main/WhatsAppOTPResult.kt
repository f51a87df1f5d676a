/*
 * status starts at 0 for success or 1 for error, and unlike isSuccess it can be changed later.
 */
package com.prirador.autoread.main

/**
 * One result of a WhatsApp OTP read: the otp on success, the error message otherwise.
 */
internal class WhatsAppOTPResult(
    val otp: String?,
    val errorMessage: String?,
    success: Boolean,
) {
    val isSuccess: Boolean = success
    var status: Int = if (success) STATUS_SUCCESS else STATUS_ERROR

    override fun toString(): String =
        "WhatsAppOTPResult(otp=$otp, errorMessage=$errorMessage, isSuccess=$isSuccess, status=$status)"

    companion object {
        const val STATUS_SUCCESS = 0
        const val STATUS_ERROR = 1
    }
}

/*
 * Result given to the SMS onComplete, holding a code or an error message.
 */
package com.prirador.autoread.model

data class OTPAutoReadResult(
    val otp: String? = null,
    val errorMessage: String? = null,
)

/*
 * Holds one OTP result that OtpVerifyHelper.toWritableMap converts into a WritableMap.
 */
package com.lornetra.otpVerify.utils

import com.lornetra.otpVerify.constants.OtpListenerType

class OtpDataPayload(
    val isSuccess: Boolean,
    val message: String,
    val otpListenerType: OtpListenerType
)

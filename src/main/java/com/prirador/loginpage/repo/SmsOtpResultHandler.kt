/*
 * A one-argument OtpResult callback that forwards each SMS OTP result to the socket client. The
 * result is serialized with toJSON and sent as SMS_OTP_AUTOREAD.
 */
package com.prirador.loginpage.repo

import com.prirador.loginpage.model.OtpResult
import com.prirador.loginpage.util.Utility

internal class SmsOtpResultHandler(
    private val receiver: ConnectSocketClient
) : (OtpResult) -> Unit {
    override fun invoke(otpResult: OtpResult){
        if (Utility.debugEnabled) {
            otpResult.toString()
        }
        receiver.emitEvent(ConnectSocketClient.Key.SMS_OTP_AUTOREAD, otpResult.toJSON())
    }
}

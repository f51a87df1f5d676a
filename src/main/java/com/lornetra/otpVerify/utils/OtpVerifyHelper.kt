package com.lornetra.otpVerify.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.lornetra.otpVerify.constants.OtpListenerType

/**
 * Helper functions for converting [OtpDataPayload] into a [WritableMap]
 * and for building OTP event names.
 */
object OtpVerifyHelper {

    /**
     * Keys here form the contract read on the JavaScript side; renaming one breaks consumers.
     */
    internal fun toWritableMap(data: OtpDataPayload): WritableMap {
        val map = Arguments.createMap()
        map.putBoolean("isSuccess", data.isSuccess)
        map.putString("message", data.message)
        map.putString("listenerType", data.otpListenerType.name)
        return map
    }

    /**
     * Gives one event channel per listener type, e.g. OTP_VERIFY_EVENT:: followed by the enum
     * constant name.
     */
    fun buildEventName(otpListenerType: OtpListenerType): String {
        return "OTP_VERIFY_EVENT::${otpListenerType.name}"
    }
}

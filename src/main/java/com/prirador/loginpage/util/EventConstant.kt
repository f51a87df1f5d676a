/*
 * Event names that CreateRoomUseCase sends around each room creation attempt.
 */
package com.prirador.loginpage.util

class EventConstant {
    companion object {
        const val NATIVE_API_INITIALIZED = "native_lp_api_initialized"
        const val NATIVE_API_RESPONSE = "native_lp_api_response"
    }
}

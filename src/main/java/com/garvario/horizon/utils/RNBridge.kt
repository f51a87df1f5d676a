/*
 * Declares one method that emits an RNBridgeEvent with a string payload.
 */
package com.garvario.horizon.utils

interface RNBridge {

    fun emit(event: RNBridgeEvent, data: String)
}

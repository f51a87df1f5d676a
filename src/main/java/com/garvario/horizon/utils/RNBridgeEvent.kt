/*
 * Event kinds for the React Native bridge; Log is the only one.
 */
package com.garvario.horizon.utils

enum class RNBridgeEvent {
    Log,
}

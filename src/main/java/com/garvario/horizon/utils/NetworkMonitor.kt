/*
 * Exposes whether the device has internet as an observable Boolean StateFlow.
 */
package com.garvario.horizon.utils

import kotlinx.coroutines.flow.StateFlow

interface NetworkMonitor {
    val isConnected: StateFlow<Boolean>
}

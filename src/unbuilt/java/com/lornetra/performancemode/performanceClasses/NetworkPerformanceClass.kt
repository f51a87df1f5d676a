package com.lornetra.performancemode.performanceClasses

import android.content.Context

class NetworkPerformanceClass(
    private val context: Context
) : PerformanceClass<NetworkPerformanceResult>() {
    /**
     * Built once on first access; every field is a fixed default with an UNKNOWN connection type.
     */
    val lazyResult: Lazy<NetworkPerformanceResult> = lazy {
        NetworkPerformanceResult(
            signalStrength = 0,
            bandwidthTier = 0,
            latencyMs = 0,
            jitterMs = 0,
            networkConnectionType = NetworkConnectionType.UNKNOWN,
            isMetered = false
        )
    }
}

/*
 * Holds one network measurement; bandwidthTier carries the downstream kbps estimate.
 */
package com.lornetra.performancemode.performanceClasses

class NetworkPerformanceResult(
    val signalStrength: Int,
    val bandwidthTier: Int,
    val latencyMs: Int,
    val jitterMs: Int,
    val networkConnectionType: NetworkConnectionType,
    val isMetered: Boolean
)

/*
 * An immutable snapshot of the charging state, the power-saver flag and the battery percentage.
 */
package com.lornetra.performancemode.performanceClasses

data class BatteryPerformanceResult(
    val isCharging: Boolean,
    val isPowerSaver: Boolean,
    val percentage: Int
)

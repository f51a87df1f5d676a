/*
 * Carries the four averages computeAverages returns; -1 marks an unavailable value.
 */
package com.lornetra.performancemode.performanceClasses

data class BandwidthAverages(
    val cumulativeExponential: Double,
    val recentExponential: Double,
    val cumulativeArithmetic: Double,
    val recentArithmetic: Double
)

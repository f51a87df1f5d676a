package com.lornetra.performancemode.performanceClasses

import android.annotation.SuppressLint
import android.content.Context

/**
 * Suppresses restricted-API lint warnings for the whole class.
 */
@SuppressLint("RestrictedApi")
class BatteryPerformanceClass(
    private val context: Context
) : PerformanceClass<BatteryPerformanceResult>()

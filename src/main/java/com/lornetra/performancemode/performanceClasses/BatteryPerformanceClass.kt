/*
 * Reads the battery state on demand and turns the sticky battery broadcast's status, level and
 * scale extras into a charging flag and a percentage, plus the power-saver flag.
 */
package com.lornetra.performancemode.performanceClasses

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager

@SuppressLint("RestrictedApi")
class BatteryPerformanceClass(
    private val context: Context
) : PerformanceClass<BatteryPerformanceResult>() {
    override fun measure(): BatteryPerformanceResult {
        // A null receiver registers nothing and only returns the last sticky intent; if that is
        // null, every extra falls back to -1.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Full counts as charging. Level 45 of scale 50 gives 90, and a missing level or a
        // non-positive scale gives -1.
        return BatteryPerformanceResult(
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            isPowerSaver = powerManager.isPowerSaveMode,
            percentage = if (level >= 0 && scale > 0) level * 100 / scale else -1
        )
    }
}

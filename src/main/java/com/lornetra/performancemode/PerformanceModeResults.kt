/*
 * Holds the latest battery and network readings in shared volatile fields and turns them into the
 * nested WritableMap sent to JavaScript, with battery, network and initialPerformanceMode entries.
 * Writers update both readings under the companion's lock, and buildPerformanceMap takes that same
 * lock, so each map reflects one consistent pair. Network averages are computed from the
 * aggregator when each map is built rather than stored.
 */
package com.lornetra.performancemode

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.lornetra.performancemode.performanceClasses.BatteryPerformanceResult
import com.lornetra.performancemode.performanceClasses.NetworkBandwidthAggregator
import com.lornetra.performancemode.performanceClasses.NetworkPerformanceResult

class PerformanceModeResults {
    companion object {
        /**
         * Latest network result, used when building the result map.
         */
        @Volatile
        var latestNetworkResult: NetworkPerformanceResult? = null

        /**
         * Latest battery result, used when building the result map.
         */
        @Volatile
        var latestBatteryResult: BatteryPerformanceResult? = null

        /**
         * Computed once on the first map build and reused for every later map.
         */
        val initialVariants: Lazy<PerformanceModeVariants> = lazy {
            PerformanceModeVariants.initialiseVariants()
        }


        /**
         * Build the serialized map that represents the latest battery and network readings
         * plus the initial performance mode.
         */
        @Synchronized
        fun buildPerformanceMap(): WritableMap {
            val perfMap = Arguments.createMap()

            val batteryMap = Arguments.createMap().apply {
                // With no battery reading yet, the battery entry is an empty map rather than
                // fallback values.
                latestBatteryResult?.let { result ->
                    putBoolean("isCharging", result.isCharging)
                    putBoolean("isPowerSaverMode", result.isPowerSaver)
                    putInt("percentage", result.percentage)
                    putBoolean("isFallbackValue", false)
                }
            }

            val networkMap = Arguments.createMap().apply {
                // A stored network reading only gates the network fields; the bandwidth averages
                // come from the aggregator at build time.
                latestNetworkResult?.let { network ->
                    val averages = NetworkBandwidthAggregator.computeAverages()
                    putDouble("cumulativeExponentialAverageKbps", averages.cumulativeExponential)
                    putDouble("recentExponentialAverageKbps", averages.recentExponential)
                    putDouble("cumulativeArithmeticAverageKbps", averages.cumulativeArithmetic)
                    putDouble("recentArithmeticAverageKbps", averages.recentArithmetic)
                    putString("networkConnectionType", network.networkConnectionType.type)
                    // A negative cumulative arithmetic average marks the averages as fallback, so
                    // -1 gives true and 0 gives false.
                    putBoolean("isFallbackValue", averages.cumulativeArithmetic < 0)
                }
            }

            val initialVariantMap = Arguments.createMap().apply {
                putString("value", initialVariants.value.value)
                putBoolean("persist", initialVariants.value.persist)
            }

            perfMap.putMap("battery", batteryMap)
            perfMap.putMap("network", networkMap)
            perfMap.putMap("initialPerformanceMode", initialVariantMap)

            return perfMap
        }
    }
}

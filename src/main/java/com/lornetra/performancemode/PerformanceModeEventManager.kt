/*
 * Measures battery and network readings on the IO dispatcher, stores them in the shared
 * PerformanceModeResults holder and sends the map built from it to JavaScript as a
 * PerformanceUpdated event on the main dispatcher. The hasListeners flag gates both measuring and
 * emitting, and the throttled path waits, then records lastEmitTime before emitting.
 */
package com.lornetra.performancemode

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.lornetra.performancemode.performanceClasses.BatteryPerformanceClass
import com.lornetra.performancemode.performanceClasses.NetworkPerformanceClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import timber.log.Timber

class PerformanceModeEventManager(private val reactContext: ReactApplicationContext) {

    /**
     * Volatile because it is read on IO and main threads; checked both before measuring and before
     * emitting, since listeners can go away in between.
     */
    @Volatile
    @JvmField
    var hasListeners = false
    @JvmField
    var throttleJob: Job? = null
    @JvmField
    var lastEmitTime = 0L

    suspend fun collectAndEmitPerformanceUpdate() {
        try {
            val performanceData: WritableMap? = withContext(Dispatchers.IO) {
                if (!hasListeners) {
                    return@withContext null
                }

                reactContext?.let { ctx ->
                    val batteryResult = BatteryPerformanceClass(ctx).measure()
                    val networkResult = NetworkPerformanceClass(ctx).measure()
                    // Same companion monitor as the synchronized buildPerformanceMap, so a map
                    // never pairs a new battery reading with an old network reading.
                    synchronized(PerformanceModeResults) {
                        PerformanceModeResults.latestBatteryResult = batteryResult
                        PerformanceModeResults.latestNetworkResult = networkResult
                    }
                }

                PerformanceModeResults.buildPerformanceMap()
            }

            performanceData ?: return

            // Rechecks hasListeners here because it may have turned false while measuring ran.
            withContext(Dispatchers.Main) {
                if (hasListeners) {
                    reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("PerformanceUpdated", performanceData)
                }
            }
        } catch (e: Exception) {
            Timber.tag("PSP").e(e, "Error while emitting performance results")
        }
    }

    private suspend fun emitPerformanceUpdateNow() {
        collectAndEmitPerformanceUpdate()
    }

    /**
     * With delayMs 500, a call started at t=0 stamps lastEmitTime near t=500, then measures and
     * emits.
     */
    suspend fun emitThrottledPerformanceUpdate(delayMs: Long) {
        delay(delayMs)

        var shouldEmit = false
        // The timestamp and cleared throttleJob change together under this instance's lock, while
        // the slow measurement runs after release.
        synchronized(this) {
            if (hasListeners) {
                lastEmitTime = System.currentTimeMillis()
                throttleJob = null
                shouldEmit = true
            }
        }

        if (shouldEmit) {
            collectAndEmitPerformanceUpdate()
        }
    }

    companion object


}

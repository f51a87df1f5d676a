package com.lornetra.performancemode.react

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lornetra.performancemode.PerformanceModeEventManager
import com.lornetra.performancemode.PerformanceModeResults
import com.lornetra.performancemode.PerformanceThrottleTask
import com.lornetra.performancemode.performanceClasses.NetworkBandwidthAggregator

class PerformanceModeModule internal constructor(
    private val reactAppContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactAppContext), LifecycleEventListener {

    /**
     * Registers for host lifecycle callbacks; unregistered in invalidate.
     */
    init {
        reactAppContext.addLifecycleEventListener(this)
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun getPerformanceResults(promise: Promise) {
        try {
            // Any exception is turned into a rejection with code PERFORMANCE_RESULTS_ERROR rather
            // than reaching the bridge.
            promise.resolve(PerformanceModeResults.buildPerformanceMap())
        } catch (e: Exception) {
            promise.reject("PERFORMANCE_RESULTS_ERROR", e.message, e)
        }
    }

    companion object {
        const val NAME = "PerformanceModeModule"
    }

    // Keep: Required for RN built in Event Emitter Calls.
    @ReactMethod
    fun addListener(eventName: String) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    // Keep: Required for RN built in Event Emitter Calls.
    @ReactMethod
    fun removeListeners(count: Int) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    private var eventManager: PerformanceModeEventManager? = null

    override fun onHostPause() {
    }

    override fun onHostResume() {
        // Create the event manager once; it is cleared again in onHostDestroy
        if(eventManager == null) {
            eventManager = PerformanceModeEventManager(reactAppContext)

            // A fresh manager is expected to start without listeners; only then is the aggregator
            // callback wired to it.
            if (eventManager!!.hasListeners == false) {
                eventManager!!.hasListeners = true
                NetworkBandwidthAggregator.sampleCallback = PerformanceThrottleTask(eventManager!!)
            }
        }
    }

    override fun onHostDestroy() {
        // Activity `onDestroy()`
        if (null != eventManager && eventManager!!.hasListeners) {
            eventManager!!.hasListeners = false
            NetworkBandwidthAggregator.sampleCallback = null
            eventManager!!.throttleJob?.cancel()
            eventManager!!.throttleJob = null
            eventManager!!.lastEmitTime = 0L
        }
        // Nulled so a later resume would build a new manager.
        eventManager = null
    }

    override fun invalidate() {
        reactAppContext.removeLifecycleEventListener(this)
        super.invalidate()
    }
}

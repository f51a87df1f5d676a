/*
 * Exposes HorizonSDK to React Native JavaScript as the native module named by NAME, forwarding
 * each bridge call to the SDK. init hands this module to the SDK as its RNBridge, so SDK output
 * returns to JavaScript through emit. The count kept by addListener and removeListeners sets the
 * logger's bridge flag, and calls through dependencyContainer have no effect while it or its
 * members are null.
 */
package com.evtetec

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garvario.horizon.HorizonSDK
import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.PlatformContext
import com.garvario.horizon.utils.RNBridge
import com.garvario.horizon.utils.RNBridgeEvent
import unnamed.InitialisedCallback

class HorizonModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener, RNBridge {

    private var listenerCount = 0
    init {
        // Registering here is what lets onHostDestroy shut the SDK down when the React host is
        // destroyed.
        reactContext.addLifecycleEventListener(this)
    }

    @ReactMethod
    fun track(eventName: String, eventBody: String, type: String, promise: Promise) {
        // EventType.valueOf throws for a name that matches no constant, so an unknown type stops
        // the call before the promise is resolved.
        HorizonSDK.track(Event(eventName, eventBody, EventType.valueOf(type)))
        promise.resolve(null)
    }

    @ReactMethod
    fun init(configJson: String, promise: Promise) {
        // The promise goes to InitialisedCallback rather than being resolved here, and passing
        // this as the bridge routes SDK events to emit.
        HorizonSDK.init(PlatformContext(reactContext.applicationContext ), configJson, this, InitialisedCallback(promise, 6))
    }

    @ReactMethod
    fun shutdown() {
        HorizonSDK.shutdown()
    }


    @ReactMethod
    fun flushEvents() {
        HorizonSDK.dependencyContainer?.eventManager?.flushEvents()
    }

    @ReactMethod
    fun setLogLevel(logLevel: String) {
        try {
            // An unknown level name makes LogLevel.valueOf throw, and the catch prints the trace,
            // leaving the current level as it was.
            HorizonSDK.dependencyContainer?.getLogger()?.logLevel = LogLevel.valueOf(logLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun setHeaders(headersJson: String) {
        HorizonSDK.setHeaders(headersJson)
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // The logger's JS bridge stays enabled while at least one listener is registered.
        listenerCount++
        val enableBridge = listenerCount > 0
        HorizonSDK.dependencyContainer?.getLogger()?.bridgeEnabled = enableBridge
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenerCount -= count
        // Once removals bring the count to zero or below, the bridge flag is turned off.
        val enableBridge = listenerCount > 0
        HorizonSDK.dependencyContainer?.getLogger()?.bridgeEnabled = enableBridge
    }

    /**
     * RN BRIDGE
     */
    override fun emit(event: RNBridgeEvent, data: String) {
        // The enum constant's name becomes the JS event name, so JavaScript code must subscribe
        // under those names.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(event.name, data)
    }

    override fun getName(): String {
        return NAME
    }

    override fun onHostResume() {
        // no-op
    }

    override fun onHostPause() {
        // no-op
    }

    override fun onHostDestroy() {
        shutdown();
    }

    companion object {
        const val NAME = "Horizon"

        fun handlePromise(promise: Promise) = promise.resolve(null)
    }
}

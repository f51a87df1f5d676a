/*
 * Exposes a React Native module that forwards trim-memory levels to JavaScript as "memoryWarning"
 * events carrying a "level" field. Native code reaches the module through the static weak
 * instanceRef, which each new instance overwrites in its constructor.
 */
package com.lornetra

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

class MemoryModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "MemoryModule"

    init {
        // A weak reference lets the module be collected along with its React context instead of
        // being pinned by the companion object.
        instanceRef = WeakReference(this)
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Required for NativeEventEmitter event listener setup
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Required for NativeEventEmitter cleanup
    }

    fun sendTrimMemoryEvent(level: Int) {
        // Without an active React instance there is no JS side to receive the event, so the call
        // does nothing. Errors while emitting are swallowed, so a memory callback never throws.
        if (reactContext.hasActiveReactInstance()) {
            try {
                val params: WritableMap = Arguments.createMap()
                params.putInt("level", level)
                reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("memoryWarning", params)
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        private const val TAG = "MemoryModule"
        internal var instanceRef: WeakReference<MemoryModule>? = null
    }
}

/*
 * Lets JavaScript start and stop a shake sensor that emits SHAKE_EVENT. The sensor and its context
 * live in the companion object, so every module instance shares one sensor. register rebuilds it
 * when the stored context differs, and deregister only stops listening.
 */
package com.lornetra.ShakeDetector

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lornetra.Utils

class ShakeDetectorModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private var shakeSensor: ShakeSensor? = null

        /** The context the shared sensor was created with and emits its events to. */
        private var sensorContext: ReactApplicationContext? = null
    }

    override fun getName() = "ShakeDetector"

    @ReactMethod
    fun register() {
        // This is an identity comparison: a new context stops the old sensor and gets a fresh one
        // that emits to it.
        if (shakeSensor == null || sensorContext !== reactContext) {
            shakeSensor?.unregister()
            sensorContext = reactContext
            shakeSensor = ShakeSensor(reactContext) {
                Utils.emitJsEvent(reactContext, "SHAKE_EVENT", null)
            }
        }
        shakeSensor?.register()
    }

    @ReactMethod
    fun deregister() {
        shakeSensor?.unregister()
    }
}

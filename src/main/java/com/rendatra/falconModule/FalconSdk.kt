/*
 * Exposes CommsModule to React Native, with each method forwarding its arguments unchanged to one
 * CommsModule instance. getMeta and getId answer JS through the Promise; the other methods return
 * nothing to JS.
 */
package com.rendatra.falconModule

import bridges.CommsModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * The app's CommsModule calls on Falcon's own store, whose values Falcon's notification events carry.
 */
class FalconSdk(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * The two lambdas give CommsModule StorageHelper as its only storage, so values set from JS
     * are read back from the same store that NotificationService reads.
     */
    private val comms = CommsModule(reactContext, { StorageHelper.getStoredValue(it) }, { key, value -> StorageHelper.storeValue(key, value) })

    /**
     * JS looks the module up by this name.
     */
    override fun getName(): String = "FalconSdk"

    @ReactMethod
    fun dismissStickyNotification(category: String, data: ReadableMap) = comms.dismissStickyNotification(category, data)

    @ReactMethod
    fun getMeta(key: String, promise: Promise) = comms.getMeta(key, promise)

    @ReactMethod
    fun getId(key: String, promise: Promise) = comms.getId(key, promise)

    @ReactMethod
    fun setMeta(key: String, value: ReadableMap) = comms.setMeta(key, value)

    @ReactMethod
    fun setId(key: String, id: String) = comms.setId(key, id)
}

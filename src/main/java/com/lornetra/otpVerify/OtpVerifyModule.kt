/*
 * Bridges OTP retrieval to React Native JavaScript. startRetriever creates at most one listener
 * per OtpListenerType, keeps it in a shared list, and starts it with the caller's promise. Each
 * listener reports codes and errors through callbacks that emitOtpEvent wraps in a payload and
 * sends as a device event named after the type. The module also listens to host lifecycle events
 * so listeners are registered on resume and unregistered on pause or destroy, while invalidate
 * unregisters them, clears the list and detaches. getHash resolves the app signatures as a string
 * array.
 */
package com.lornetra.otpVerify

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.lornetra.otpVerify.constants.OtpListenerType
import com.lornetra.otpVerify.implementations.SmsOtpListener
import com.lornetra.otpVerify.implementations.WhatsappOtpListener
import com.lornetra.otpVerify.interfaces.OtpListener
import com.lornetra.otpVerify.utils.AppSignature
import com.lornetra.otpVerify.utils.OtpDataPayload
import com.lornetra.otpVerify.utils.OtpVerifyHelper

@ReactModule(name = OtpVerifyModule.NAME)
class OtpVerifyModule(
    private val reactAppContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactAppContext), LifecycleEventListener {

    companion object {
        const val NAME = "ZeptoOtpVerify"
    }

    /**
     * Holds at most one listener per type, because startRetriever reuses a matching entry before
     * it adds one; invalidate clears it.
     */
    private val otpVerifyListeners: MutableList<OtpListener>? = mutableListOf()

    init {
        // Registering in init lets onHostResume, onHostPause and onHostDestroy reach the listeners
        // from construction onward, until invalidate removes this module.
        reactAppContext.addLifecycleEventListener(this)
    }

    private fun createOtpListener(type: OtpListenerType): OtpListener {
        // Both callbacks capture type, so each listener's results carry its type and are sent
        // under that type's event name.
        val onSuccess: (String) -> Unit = { message -> emitOtpEvent(isSuccess = true, message = message, type = type) }
        val onError:   (String) -> Unit = { errorMessage -> emitOtpEvent(isSuccess = false, message = errorMessage, type = type) }

        return when (type) {
            OtpListenerType.WHATSAPP -> WhatsappOtpListener(reactAppContext, type, onSuccess , onError)
            OtpListenerType.SMS      -> SmsOtpListener(reactAppContext, type, onSuccess, onError)
        }
    }


    private fun emitEvent(eventName: String, map: WritableMap) {
        // Exceptions while emitting are ignored, so a failed delivery never propagates back into
        // the listener callback that triggered it.
        try {
            reactAppContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, map)
        } catch (e: Exception) {
        }
    }
    private fun emitOtpEvent(isSuccess: Boolean, message: String, type: OtpListenerType) {
        val payload = OtpDataPayload(isSuccess, message, type)
        val eventName = OtpVerifyHelper.buildEventName(type)
        emitEvent(eventName, OtpVerifyHelper.toWritableMap(payload))
    }


    /**
     * Runs on host resume; the SMS listener re-registers its receiver, while the WhatsApp listener
     * does nothing here.
     */
    private fun registerReceiver() {
        otpVerifyListeners?.forEach { it.register() }
    }

    private fun unregisterReceiver() {
        otpVerifyListeners?.forEach { it.unregister() }
    }

    @ReactMethod
    fun getHash(promise: Promise) {
        try {
            val hashList = AppSignature(reactAppContext).getAppSignatures ()
            val array = Arguments.createArray()
            hashList.forEach { array.pushString(it) }
            promise.resolve(array)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun startRetriever(otpListenerType: String, promise: Promise) {
        // Reuse an already created listener of the same type
        val existingListener = otpVerifyListeners?.find {
            // The raw string is compared to the enum constant name exactly, so "SMS" matches an
            // existing listener but "sms" does not and goes on to valueOf.
            it.getListenerType().name == otpListenerType
        }

        if (existingListener != null) {
            existingListener.start(promise)
            return
        }

        // valueOf throws for a name that is not an OtpListenerType constant, and the catch turns
        // that into a rejection with a null result.
        val newListener = try {
            createOtpListener(OtpListenerType.valueOf(otpListenerType))
        } catch (e: Exception) {
            promise.reject("Listener Creation Failed", e.message)
            null
        }

        if (newListener != null) {
            otpVerifyListeners?.add(newListener)
            newListener.start(promise)
        } else {
            promise.reject("Invalid Listener Type", "Unsupported otpListenerType: $otpListenerType")
        }
    }


    /**
     * Empty methods that the JavaScript event emitter calls when subscribing and unsubscribing;
     * events are emitted whether or not these were called.
     */
    @ReactMethod
    fun addListener(eventName: String) { }
    @ReactMethod
    fun removeListeners(count: Int) { }

    override fun getName(): String = NAME

    /**
     * Unregistering comes before clear, because once the list is emptied the module no longer
     * holds the receivers it would need to unregister.
     */
    override fun invalidate() {
        try {
            unregisterReceiver()
            otpVerifyListeners?.clear()
            reactAppContext.removeLifecycleEventListener(this)
        } catch (e: Exception) { }
    }

    override fun onHostResume() {
        registerReceiver()
    }

    override fun onHostPause() {
        unregisterReceiver()
    }

    override fun onHostDestroy() {
        unregisterReceiver()
    }

}

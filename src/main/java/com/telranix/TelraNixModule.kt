/*
 * A React Native bridge to PriradorServiceImpl. initialize must be called first: it builds the
 * service and registers one callback that emits every SDK response as an onResponse event. start,
 * commit and sendEvent forward to that service and do nothing while it is null. A later initialize
 * replaces the service without stopping the earlier one here.
 */
package com.telranix

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.prirador.v2.android.sdk.dto.PriradorRequest
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.utils.Utility
import org.json.JSONObject

/**
 * The headless SDK for JS: every response of the SDK's session reaches JS as an "onResponse" event,
 * the SDK's callback data converted with toWritableMap, with its token and message beside it.
 */
class TelraNixModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private var service: PriradorServiceImpl? = null

  override fun getName(): String = "TelraNix"

  /** Needs the current activity; without one the SDK is not started. */
  @ReactMethod
  fun initialize(appId: String) {
    // With no current activity, service stays as it was, so later calls go to the previous service
    // or nowhere.
    val activity = currentActivity ?: return
    service = PriradorServiceImpl(activity, appId).also { sdk ->
      sdk.initialize { response ->
        Utility.invokeCallback(response) { data, token, message ->
          reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("onResponse", toWritableMap(data).apply {
              // token and message are added to the map built from data and overwrite any
              // same-named keys in it.
              putString("token", token)
              putString("message", message)
            })
        }
      }
    }
  }

  /** Sends the OTP for a phone, or verifies it when the request carries "otp". */
  @ReactMethod
  fun start(request: ReadableMap) {
    // toHashMap gives plain Java values; each field is read with a nullable cast, so a missing key
    // skips its setter.
    val values = request.toHashMap()
    val priradorRequest = PriradorRequest().apply {
      (values["phone"] as String?)?.let { setPhone(it, values["countryCode"] as String? ?: "") }
      (values["otp"] as String?)?.let { setOtp(it) }
      (values["otpLength"] as String?)?.let { setOtpLength(it) }
      (values["expiry"] as String?)?.let { setExpiry(it) }
      (values["deliveryChannel"] as String?)?.let { setDeliveryChannel(it) }
      (values["templateId"] as String?)?.let { setTemplateId(it) }
      (values["extras"] as Map<*, *>?)?.let { extras -> setExtras(extras.entries.associate { it.key.toString() to it.value.toString() }) }
    }
    service?.start(priradorRequest)
  }

  @ReactMethod
  fun commit(params: ReadableMap, uid: String?, requestId: String?) {
    // params pass through toHashMap into a JSONObject, so nested maps and arrays come from
    // ReadableMap's conversion.
    service?.commit(JSONObject(params.toHashMap()), uid, requestId)
  }

  @ReactMethod
  fun sendEvent(name: String, uid: String?, requestId: String?, params: ReadableMap) {
    service?.sendEvent(name, uid, requestId, JSONObject(params.toHashMap()))
  }
}

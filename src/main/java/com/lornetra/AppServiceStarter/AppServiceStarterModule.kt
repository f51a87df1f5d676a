/*
 * Exposes two React Native bridge methods that turn a JavaScript service name into a ServiceType
 * and pass it to ServiceRegistry to start or stop an Android service.
 */
package com.lornetra.AppServiceStarter

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class AppServiceStarterModule(reactContext: ReactApplicationContext?) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "AppServiceStarter"

  @ReactMethod
  fun startService(service: String, params: ReadableMap?) {
    try {
      // valueOf needs the exact enum constant name. An unknown name throws and is only logged, so
      // the JavaScript caller gets no error back.
      val serviceType = ServiceType.valueOf(service)
      ServiceRegistry.startService(reactApplicationContext, serviceType, params)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    }
  }

  @ReactMethod
  fun stopService(service: String) {
    try {
      val serviceType = ServiceType.valueOf(service)
      ServiceRegistry.stopService(reactApplicationContext, serviceType)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    }
  }
}

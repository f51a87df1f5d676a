/*
 * Registers DeviceIntelligenceModule with React Native. Each createNativeModules call builds a new
 * instance bound to the given context, and the package contributes no view managers.
 */
package com.lornetra.DeviceIntelligence

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class DeviceIntelligencePackage : ReactPackage {
  // Module
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
      DeviceIntelligenceModule(reactContext)
  )

  // Views
  override fun createViewManagers(reactContext: ReactApplicationContext) = listOf<ViewManager<*, *>>()
}

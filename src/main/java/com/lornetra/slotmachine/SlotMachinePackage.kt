/*
 * Registers SlotMachineViewManager with React Native as this package's only view manager and
 * supplies no native modules.
 */
package com.lornetra.slotmachine

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class SlotMachinePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext) =
      listOf(SlotMachineViewManager())
}

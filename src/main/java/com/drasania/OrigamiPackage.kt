/*
 * Registers this package's native parts with React Native. It supplies no native modules and one
 * view manager, OrigamiViewManager, which backs the OrigamiView component.
 */
package com.drasania

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class OrigamiPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return emptyList<NativeModule>()
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(
      OrigamiViewManager(),
    )
  }
}

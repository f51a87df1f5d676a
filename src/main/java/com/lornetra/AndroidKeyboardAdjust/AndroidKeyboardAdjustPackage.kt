/*
 * Registers AndroidKeyboardAdjustModule with React Native as the package's only native module,
 * made fresh on each call. The package offers no view managers.
 */
package com.lornetra.AndroidKeyboardAdjust

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AndroidKeyboardAdjustPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(AndroidKeyboardAdjustModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext) =
    emptyList<ViewManager<*, *>>()
}

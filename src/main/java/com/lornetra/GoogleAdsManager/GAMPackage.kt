/*
 * Registers GAMViewManager with React Native and provides no native modules.
 */
package com.lornetra.GoogleAdsManager

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GAMPackage : ReactPackage {
  /**
   * Returning an empty list adds no bridge modules, so only the view manager below is registered.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, *>> {
    return listOf(GAMViewManager())
  }
}

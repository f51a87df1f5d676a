/*
 * Registers the image view manager with React Native and exposes no native modules;
 * ZeptoImageViewManager is the only view manager returned.
 */
package com.lornetra.ZeptoImage

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ZeptoImagePackage : ReactPackage {
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ) = listOf<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(ZeptoImageViewManager())
  }
}

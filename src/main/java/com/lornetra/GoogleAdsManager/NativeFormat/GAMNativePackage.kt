/*
 * Registers the NativeGAMView view manager with React Native. The package adds no native modules,
 * so JS reaches the ad only through view props and view events.
 */
package com.lornetra.GoogleAdsManager.NativeFormat

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GAMNativePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(NativeGAMViewManager())
    }
}

/*
 * A React Native package whose two factory methods both return empty lists, so adding it to the
 * package list changes nothing at runtime.
 */
package com.lornetra.rsa

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The tree defines no module or view for this package, so it registers none.
 */
class RSAOAEPPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

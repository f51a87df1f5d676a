/*
 * Registers HorizonModule with React Native: each createNativeModules call returns a new
 * HorizonModule for the given context, and no view managers are provided.
 */
package com.evtetec

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class HorizonPackage : ReactPackage {


    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> {
        return listOf(HorizonModule(reactContext))
    }

}

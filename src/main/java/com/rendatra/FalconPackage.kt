/*
 * Registers the SDK with React Native by supplying no view managers and a single FalconSdk native
 * module bound to the React context passed in.
 */
package com.rendatra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.rendatra.falconModule.FalconSdk

class FalconPackage : ReactPackage {
    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ) = emptyList<ViewManager<*, *>>()

    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> = listOf(FalconSdk(reactContext))
}

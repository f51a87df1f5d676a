/*
 * Registers the library with React Native: each context gets a new PerformanceModeModule and no
 * view managers.
 */
package com.lornetra.performancemode.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class PerformanceModePackage : ReactPackage {

    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> = listOf(
        PerformanceModeModule(reactContext)
    )

    /**
     * The empty list registers no native views.
     */
    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> =
        ArrayList()
}

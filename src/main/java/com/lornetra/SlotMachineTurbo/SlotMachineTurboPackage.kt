/*
 * Plugs into React Native's package mechanism: it contributes no native modules and exactly one
 * view manager, with a fresh NativeSlotMachineTurboViewManager built on every createViewManagers
 * call.
 */
package com.lornetra.SlotMachineTurbo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SlotMachineTurboPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> = emptyList()

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        return listOf(
            NativeSlotMachineTurboViewManager()
        )
    }
}

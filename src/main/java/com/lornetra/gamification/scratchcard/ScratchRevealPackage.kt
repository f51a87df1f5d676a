/*
 * Registers the scratch-reveal view with React Native by supplying one view manager for it and no
 * native modules, so the host app only needs to add this package.
 */
package com.lornetra.gamification.scratchcard

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ScratchRevealPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(ScratchRevealViewManager())
}

/*
 * Registers GradientMaskViewManager as the package's only view manager with React Native and
 * exposes no native modules, so the package only adds the gradient mask view.
 */
package com.lornetra.gradientmask

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GradientMaskPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(GradientMaskViewManager())
}

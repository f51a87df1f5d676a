/*
 * Registers the phone number hint module with React Native, creating one module per application
 * context and supplying no view managers.
 */
package com.lornetra.PhoneNumberHint

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class PhoneNumberHintPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(PhoneNumberHintModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<com.facebook.react.uimanager.ViewManager<*, *>> {
        return mutableListOf()
    }
}

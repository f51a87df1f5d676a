/*
 * Registers CredentialManagerModule from the AutoLogin package with React Native as the only
 * native module, made fresh on each call. The package contributes no view managers.
 */
package com.lornetra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lornetra.AutoLogin.CredentialManagerModule

class CredentialManagerPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(CredentialManagerModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}

package com.lornetra.testing

import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.notification.silentPush.SilentPushRegistry
import com.miterix.PhoenixEventListener
import `in`.dortarix.hyperupi.commonLibrary.v21.CL21
import org.npci.upi.security.services.CLServices
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers

/**
 * Each Robolectric test starts the app anew, as a new process would. Robolectric keeps the
 * process, so what the last test's app start set up in process-wide objects is cleared first:
 * its coroutine scopes (cancelled by onTerminate), its Phoenix listener, the silent push
 * registry bound to its context, and the UPI common library's service connection.
 */
class ProcessStart : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    AppCoroutineManager.initialized = false
    PhoenixEventListener.listeners.clear()
    ReflectionHelpers.setField(SilentPushRegistry, "initialized", false)
    ReflectionHelpers.setStaticField(CLServices::class.java, "instance", null)
    ReflectionHelpers.setStaticField(CL21::class.java, "isServiceConnected", false)
    ReflectionHelpers.setStaticField(CL21::class.java, "npciClServices", null)
  }
}

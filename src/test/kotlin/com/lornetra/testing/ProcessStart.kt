/*
 * Hooks into Robolectric's test lifecycle and resets the app-start state before each test's
 * application is set up. SilentPushRegistry's initialized field is set by reflection.
 */
package com.lornetra.testing

import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.notification.silentPush.SilentPushRegistry
import com.miterix.PhoenixEventListener
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers

/**
 * Each Robolectric test starts the app anew, as a new process would. Robolectric keeps the
 * process, so what the last test's app start set up in process-wide objects is cleared first:
 * its coroutine scopes (cancelled by onTerminate), its Phoenix listener, and the silent push
 * registry bound to its context.
 */
class ProcessStart : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    // This runs before the test's Application is created, so the flags are already false when its
    // onCreate runs.
    AppCoroutineManager.initialized = false
    PhoenixEventListener.listeners.clear()
    ReflectionHelpers.setField(SilentPushRegistry, "initialized", false)
  }
}

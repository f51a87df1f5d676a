package com.lornetra.testing

import com.lornetra.Startup.AppCoroutineManager
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each Robolectric test starts the app anew, as a new process would: Robolectric ends the last
 * test's app with onTerminate, which cancels the app's coroutine scopes, but keeps the process.
 */
class ProcessStart : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    AppCoroutineManager.initialized = false
  }
}

/*
 * Starts the real application and main activity under Robolectric, then lists every React package
 * the app registers with its module and view manager names. No device is needed to inspect them. A
 * package that throws while listing is reported with its exception class and message instead of
 * failing the run, and the only assertion is that some packages exist.
 */
package com.lornetra

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.internal.AndroidChoreographerProvider
import com.facebook.react.modules.core.ReactChoreographer
import com.lornetra.testing.appPackages
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/**
 * The start command (README): Robolectric creates MainApplication from the manifest, as Android
 * does; this starts MainActivity and prints what the app's own ReactNativeHost registers.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // getJSBundleFile is protected on ReactNativeHost, so it is called by reflection to print the
    // bundle path.
    println("Started ${activity.javaClass.name} of ${app.javaClass.name}; JS bundle: ${app.reactNativeHost.let { ReflectionHelpers.callInstanceMethod<String?>(it, "getJSBundleFile") }}")

    // React Native's instance does this when it starts: frame callbacks come from Android's choreographer
    ReactChoreographer.initialize(AndroidChoreographerProvider.getInstance())
    // Modules are built against a bridge context over the application, not a running React
    // instance.
    val context = BridgeReactContext(app)
    val packages = appPackages()
    for (reactPackage in packages) {
      val modules = runCatching {
        // BaseReactPackage creates modules by name, so each name from its module info provider is
        // requested through getModule and null results are dropped.
        if (reactPackage is BaseReactPackage) {
          reactPackage.reactModuleInfoProvider.getReactModuleInfos().keys.mapNotNull { reactPackage.getModule(it, context)?.name }
        } else {
          reactPackage.createNativeModules(context).map { it.name }
        }
      }.getOrElse { listOf("<${it.javaClass.simpleName}: ${it.message}>") }
      val viewManagers = runCatching { reactPackage.createViewManagers(context).map { it.name } }
        .getOrElse { listOf("<${it.javaClass.simpleName}: ${it.message}>") }
      println("${reactPackage.javaClass.name}: modules $modules, view managers $viewManagers")
    }
    assertTrue(packages.isNotEmpty())
  }
}

/*
 * Tests four device-facing native modules against Robolectric's package manager, sensor manager
 * and application shadows. Device intelligence lists installed apps and finds the earliest store
 * install after dropping install-time outliers. The dialer starts a dial intent or rejects with
 * NO_DIALER. The shake detector sends one SHAKE_EVENT per second above its threshold. The memory
 * module forwards the trim level in a memoryWarning event.
 */
package com.lornetra

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import com.facebook.react.bridge.ReadableArray
import com.lornetra.DeviceIntelligence.DeviceIntelligencePackage
import com.lornetra.NativeModules.DialerPackage
import com.lornetra.ShakeDetector.ShakeDetectorPackage
import com.lornetra.testing.RecordingPromise
import com.lornetra.testing.ReactTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DeviceModulesTest {
  private val host = ReactTestHost()
  private val context = host.context

  /**
   * Installs a fake package whose last update is 5 ms after install and whose sourceDir sits under
   * a ~~name folder. That path lets the test check how the module shortens it. The installer is
   * set only when one is given.
   */
  private fun installed(name: String, time: Long, installer: String?, system: Boolean = false) {
    val info = PackageInfo().apply {
      packageName = name
      firstInstallTime = time
      lastUpdateTime = time + 5
      applicationInfo = ApplicationInfo().apply {
        packageName = name
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        sourceDir = "/data/app/~~$name/base.apk"
      }
    }
    shadowOf(context.packageManager).installPackage(info)
    if (installer != null) context.packageManager.setInstallerPackageName(name, installer)
  }

  @Test
  fun deviceIntelligenceListsAppsAndDropsInstallTimeOutliers() {
    val module = DeviceIntelligencePackage().createNativeModules(context).single() as com.lornetra.DeviceIntelligence.DeviceIntelligenceModule
    // Milliseconds in one day, used to space install times by whole days.
    val day = 24L * 3600 * 1000
    installed("com.android.vending", 1_000L, null, system = true)
    installed("com.example.a", 1_000L + 10 * day, "com.android.vending")
    installed("com.example.b", 1_000L + 11 * day, "com.android.vending")
    installed("com.example.c", 1_000L + 12 * day, "com.android.vending")
    installed("com.example.d", 1_000L + 13 * day, "com.android.vending")
    installed("com.example.early", 1_000L + 2 * day, "com.android.vending")  // an outlier below q1 - 1.5 iqr
    // With no installer it is still listed, yet its day-3 install does not become the minimum, so
    // only installs with an installer count there.
    installed("com.example.sideloaded", 1_000L + 3 * day, null)
    // This system app is left out of the list even though com.android.vending, also a system app,
    // is listed, so the system flag alone does not decide.
    installed("com.example.system", 5L, null, system = true)

    val apps = RecordingPromise().also { module.getInstalledApps(it) }.resolved as ReadableArray
    val names = (0 until apps.size()).map { apps.getMap(it)!!.getString("packageName") }
    assertTrue("com.android.vending" in names && "com.example.sideloaded" in names)
    assertFalse("com.example.system" in names)
    // sourceDir is shortened to the package folder without its ~~ prefix plus the file name:
    // /data/app/~~com.example.a/base.apk becomes com.example.a/base.apk.
    assertEquals("com.example.a/base.apk", apps.getMap(names.indexOf("com.example.a"))!!.getString("sourceDir"))

    // Store installs fall on days 2, 10, 11, 12 and 13. Quartiles near days 10 and 12 put the
    // lower fence near day 7, so day 2 is dropped and day 10 is the minimum.
    val min = RecordingPromise().also { module.getNonSystemAppMinInstallData(it) }.map
    assertEquals("com.example.a", min.getString("minInstallTimePackageName"))
    assertEquals((1_000L + 10 * day).toDouble(), min.getDouble("minInstallTime"), 0.0)
    // a also has the lowest last-update time, day 10 plus 5 ms, for the same reason.
    assertEquals("com.example.a", min.getString("minLastUpdateTimePackageName"))

    // No VPN network is set up in the test, so false is expected.
    assertEquals(false, RecordingPromise().also { module.isVpnActive(it) }.resolved)
  }

  @Test
  fun dialerOpensTheDialerOrRejectsWithoutOne() {
    val module = DialerPackage().createNativeModules(context).single() as com.lornetra.NativeModules.DialerModule
    // No activity handles ACTION_DIAL yet, so the promise is rejected with NO_DIALER.
    val none = RecordingPromise().also { module.dial("12345", it) }
    assertEquals("NO_DIALER", none.rejectCode)

    val dialer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.dialer"; name = "Dial" } }
    // Registering a resolver for this exact tel: dial intent lets the module find a dialer.
    shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:12345")), dialer)
    val ok = RecordingPromise().also { module.dial("12345", it) }
    assertEquals(true, ok.resolved)
    val started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals("tel:12345", started.dataString)
  }

  @Test
  fun shakeEventOncePerSecondAboveTheThreshold() {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    shadowOf(sensorManager).addSensor(accelerometer)
    val module = ShakeDetectorPackage().createNativeModules(context).single() as com.lornetra.ShakeDetector.ShakeDetectorModule
    module.register()
    // Each call delivers one accelerometer reading to every registered listener.
    fun feed(x: Float, y: Float, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
      SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, z)).build())
    feed(0f, 0f, 9.8f)                     // at rest: 1 g
    assertEquals(0, host.eventsNamed("SHAKE_EVENT").size)
    feed(20f, 20f, 9.8f)                   // about 3 g
    feed(20f, 20f, 9.8f)                   // within a second of the last shake
    // sqrt(20² + 20² + 9.8²) ≈ 29.9 m/s², about 3 g. The first strong reading fires, and the
    // second is throttled by the one-second gap.
    assertEquals(1, host.eventsNamed("SHAKE_EVENT").size)
    module.deregister()
    assertFalse(shadowOf(sensorManager).hasListener(null))
  }

  @Test
  fun memoryWarningCarriesTheLevel() {
    val module = MemoryPackage().createNativeModules(context).single() as MemoryModule
    module.sendTrimMemoryEvent(15)
    // The event carries the trim level unchanged as an int in its map.
    assertEquals(15, (host.eventsNamed("memoryWarning").single() as com.facebook.react.bridge.ReadableMap).getInt("level"))
  }
}

/*
 * Tests the fused location module's getCurrentPosition against Robolectric's location manager
 * shadow. Permissions and provider state are set on the shadows, a fix is pushed in with
 * simulateLocation, and the main looper is idled so callbacks run. Besides each promise's outcome,
 * the tests check the status that FusedLocationMain holds after each request.
 */
package com.lornetra.FusedLocation

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.JavaOnlyMap
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FusedLocationTest {
  private val host = ReactTestHost()
  private val context = host.context
  private val module = FusedLocationPackage().createNativeModules(context).single() as FusedLocationModule
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  /**
   * The 5000 ms timeout is the limit that the timeout test idles past by one millisecond.
   */
  private val options = JavaOnlyMap.of("maximumAge", 0.0, "timeout", 5000.0, "enableHighAccuracy", true)

  /**
   * Fine permission, with location and the GPS provider switched on, is the state in which a
   * request can receive a fix.
   */
  private fun grantAndEnable() {
    shadowOf(context.applicationContext as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(locationManager).setLocationEnabled(true)
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
  }

  @Test
  fun currentPositionResolvesTheNextFix() {
    grantAndEnable()
    val promise = RecordingPromise().also { module.getCurrentPosition(options, it) }
    val second = RecordingPromise().also { module.getCurrentPosition(options, it) }   // asked before the fix
    shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
      latitude = 12.97
      longitude = 77.59
      accuracy = 8f
      time = 1_700_000_000_000L
      elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
    shadowOf(Looper.getMainLooper()).idle()
    val coords = promise.map.getMap("coords")!!
    assertEquals(12.97, coords.getDouble("latitude"), 1e-6)
    assertEquals(77.59, coords.getDouble("longitude"), 1e-6)
    // Both pending requests resolve from the one simulated fix.
    assertEquals(12.97, second.map.getMap("coords")!!.getDouble("latitude"), 1e-6)
    assertEquals(LocationStatusTypes.GRANTED, FusedLocationMain.status)
  }

  @Test
  fun missingPermissionLocationOffAndTimeoutReject() {
    // With no location permission granted, the request rejects at once with PERMISSION_DENIED and
    // the status records NO_PERMISSION.
    val denied = RecordingPromise().also { module.getCurrentPosition(options, it) }
    assertEquals("PERMISSION_DENIED", denied.rejectCode)
    assertEquals(LocationStatusTypes.NO_PERMISSION, FusedLocationMain.status)

    // Coarse permission alone passes the permission check, so with location switched off the
    // rejection becomes POSITION_UNAVAILABLE.
    shadowOf(context.applicationContext as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(locationManager).setLocationEnabled(false)
    val off = RecordingPromise().also { module.getCurrentPosition(options, it) }
    assertEquals("POSITION_UNAVAILABLE", off.rejectCode)

    grantAndEnable()
    val late = RecordingPromise().also { module.getCurrentPosition(options, it) }
    // 5001 ms is one past the timeout and no fix arrives, so the request rejects with TIMEOUT and
    // the status shows permission granted but no location found.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001))
    assertEquals("TIMEOUT", late.rejectCode)
    assertEquals(LocationStatusTypes.GRANTED_LOCATION_NOT_FOUND, FusedLocationMain.status)
  }
}

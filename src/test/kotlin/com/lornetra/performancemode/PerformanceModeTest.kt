/*
 * Tests the performance mode React module. It checks what getPerformanceResults reports before any
 * reading exists, and how onHostResume installs a throttling sample callback on
 * NetworkBandwidthAggregator that onHostDestroy removes again. The throttle depends on
 * AppCoroutineManager.locationScope, which is a process-wide field. Each test sets that field, and
 * tearDown destroys the module and nulls the field, so the next test starts with neither a
 * callback nor a scope.
 */
package com.lornetra.performancemode

import com.facebook.react.bridge.ReadableMap
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.performancemode.performanceClasses.NetworkBandwidthAggregator
import com.lornetra.performancemode.react.PerformanceModeModule
import com.lornetra.performancemode.react.PerformanceModePackage
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceModeTest {
  private val host = ReactTestHost()
  private val module = PerformanceModePackage().createNativeModules(host.context).single() as PerformanceModeModule

  @After
  fun tearDown() {
    module.onHostDestroy()
    AppCoroutineManager.locationScope = null
  }

  @Test
  fun resultsCarryTheInitialModeAndEmptyReadingsBeforeAnyMeasurement() {
    // Both latest results are process-wide and may be left over from an earlier test, so they are
    // cleared first to get empty readings.
    PerformanceModeResults.latestBatteryResult = null
    PerformanceModeResults.latestNetworkResult = null
    val results = RecordingPromise().also { module.getPerformanceResults(it) }.map
    assertTrue(results.getMap("initialPerformanceMode")!!.getString("value") in setOf("default", "lite"))
    assertFalse(results.getMap("battery")!!.hasKey("percentage"))
    assertFalse(results.getMap("network")!!.hasKey("cumulativeExponentialAverageKbps"))
  }

  @Test
  fun samplesAreThrottledToOneEmitEveryThreeSecondsWhileResumed() {
    val launched = mutableListOf<Job>()
    // locationScope must be set before onHostResume, because the sample callback that onHostResume
    // installs needs it, as the last test shows.
    AppCoroutineManager.locationScope = CoroutineScope(Job().also { launched += it })
    module.onHostResume()
    val throttle = NetworkBandwidthAggregator.sampleCallback!!
    val manager = throttle.eventManager

    throttle.invoke()  // first sample: emits at once
    val firstEmit = manager.lastEmitTime
    assertTrue(firstEmit > 0)
    assertNull(manager.throttleJob)
    throttle.invoke()  // within 3 s: one delayed emit is scheduled
    val delayed = manager.throttleJob
    assertNotNull(delayed)
    throttle.invoke()  // still within 3 s: the same delayed emit stays
    assertEquals(delayed, manager.throttleJob)
    // lastEmitTime moves only when an emit happens. Since it still equals firstEmit, the second
    // and third samples emitted nothing at once.
    assertEquals(firstEmit, manager.lastEmitTime)

    module.onHostDestroy()
    assertNull(NetworkBandwidthAggregator.sampleCallback)
    // Destroying the host both clears the static callback and cancels the pending delayed emit, so
    // no emit arrives after the host is gone.
    assertTrue(delayed!!.isCancelled)
  }

  @Test(expected = IllegalStateException::class)
  fun aSampleBeforeTheScopesExistFails() {
    // Without a location scope, the first sample is expected to throw IllegalStateException
    // instead of emitting.
    AppCoroutineManager.locationScope = null
    module.onHostResume()
    NetworkBandwidthAggregator.sampleCallback!!.invoke()
  }
}

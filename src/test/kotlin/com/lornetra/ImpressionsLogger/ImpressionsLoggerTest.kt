/*
 * Exercises the impressions logger native module through a test React host. Events passed to
 * logEvent pile up until flush, or a size cutoff, moves them into a batch. getCurrentStats reports
 * both counts as a JSON string. A second test checks that headers sent with setNativeHeaders can
 * be read back later through ImpressionsConfig.loadNativeMap using only the context.
 */
package com.lornetra.ImpressionsLogger

import com.facebook.react.bridge.JavaOnlyMap
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImpressionsLoggerTest {
  private val host = ReactTestHost()
  private val context = host.context
  private val module = ImpressionsLoggerPackage().createNativeModules(context).single() as ImpressionsLoggerModule

  /**
   * Resolves a fresh promise right away and parses the string it resolved with; the cast fails the
   * test if the module resolves anything but a string.
   */
  private fun stats() = JSONObject(RecordingPromise().also { module.getCurrentStats(it) }.resolved as String)

  @Test
  fun eventsAreStoredThenBatchedOnFlushAndAtTheCutoff() {
    repeat(3) { module.logEvent(JavaOnlyMap.of("widget", "banner_$it"), "home", false) }
    assertEquals(3, stats().getInt("events"))

    val flushed = RecordingPromise().also { module.flush(it) }
    assertTrue(flushed.settled && !flushed.isRejected())
    assertEquals(0, stats().getInt("events"))
    assertEquals(1, stats().getInt("batch"))

    // Ten more events reach the cutoff on their own. The events count falls back to 0 and a second
    // batch appears without any flush.
    repeat(10) { module.logEvent(JavaOnlyMap.of("widget", "tile_$it"), "home", false) }
    assertEquals(0, stats().getInt("events"))
    assertEquals(2, stats().getInt("batch"))
    // flushing with nothing logged adds no empty batch
    module.flush(RecordingPromise())
    assertEquals(2, stats().getInt("batch"))
  }

  @Test
  fun nativeHeadersAreKeptForTheUploads() {
    // The headers sit nested under a NativeMap key, and only the inner entries are read back.
    module.setNativeHeaders(JavaOnlyMap.of("NativeMap", JavaOnlyMap.of("app_version", "1.2.3")), 0)
    val headers = ImpressionsConfig.loadNativeMap(context)
    assertEquals("1.2.3", headers!!["app_version"])
  }
}

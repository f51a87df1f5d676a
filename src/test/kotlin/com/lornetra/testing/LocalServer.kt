/*
 * Helpers for tests that use a MockWebServer or wait for main-thread work. redirect sends URL
 * prefixes to the server through ApiSpooferController's rules, png builds an image body, and
 * idleMainUntil drives Robolectric's main looper until a condition holds.
 */
package com.lornetra.testing

import android.graphics.Bitmap
import android.os.Looper
import com.lornetra.NetworkLogger.ApiSpooferController
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Points calls to [prefixes] at [server], through the app's own URL rewrite rules. */
fun redirect(server: MockWebServer, vararg prefixes: String) = ApiSpooferController.applyRules(
  JSONArray(prefixes.map { JSONObject().put("from", it).put("to", server.url("/").toString()) }).toString())

/** A PNG of one [color], 40 by 20, to serve as an image. */
fun png(color: Int): Buffer = Buffer().also { out ->
  Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    .compress(Bitmap.CompressFormat.PNG, 100, out.outputStream())
}

/** Runs the main looper's due work until [check] holds (at most ten seconds), while other threads do theirs. */
fun idleMainUntil(check: () -> Boolean) {
  val end = System.currentTimeMillis() + 10_000
  while (!check()) {
    // Fails with "timed out" once ten seconds have passed, instead of looping forever.
    assertTrue("timed out", System.currentTimeMillis() < end)
    // Work posted to Robolectric's main looper runs only when the looper is idled, so without this
    // step a check that waits on such work could never become true.
    shadowOf(Looper.getMainLooper()).idle()
    // Yielding gives background threads a chance to run between polls.
    Thread.yield()
  }
}

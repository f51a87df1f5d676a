/*
 * Tests an over-the-air JS bundle updater under Robolectric, with a MockWebServer standing in for
 * the update service and the download hosts. Each test sets the update reply, runs the background
 * update check to its end on the test thread through checkUpdate, then calls newProcess so the
 * stored manifest is read again. The next getJsBundlePath call then returns either the installed
 * bundle or the packaged asset. Outcomes are checked through events that a listener collects into
 * a shared list, and through the request paths drained from the server's queue.
 */
package com.miterix

import android.app.Application
import android.provider.Settings
import com.lornetra.BuildConfig
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.Startup.AppPhoenixManager
import com.lornetra.testing.RecordingPromise
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoenixTest {
  companion object {
    const val ASSET = "assets://index.android.bundle"
    /**
     * Thread-safe list, because events can be added from background work while await polls it on
     * the test thread. It lives in the companion so that one recorder keeps feeding it across test
     * instances.
     */
    val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /**
     * A single listener object for the class, which lets the membership check in setUp keep it
     * from being added twice when several tests run.
     */
    private val recorder = object : IPhoenixDelegate {
      override fun onEvent(eventName: String, properties: JSONObject) { events.add(eventName to properties) }
    }

    /** A new process: the manifest that PhoenixUtils keeps in memory is read again. */
    fun newProcess() {
      // Passing null to setBoolean clears a static field, so the next manifest read goes back to
      // stored preferences instead of the copy kept in memory.
      PhoenixUtils::class.java.getDeclaredField("manifestLoaded").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * Polls every 20 ms for up to 10 s and returns the properties of the most recent event with
     * that name. An older event of the same name that is still in the list also satisfies it. On
     * timeout it fails with every recorded name.
     */
    fun await(name: String): JSONObject {
      val end = System.currentTimeMillis() + 10_000
      while (System.currentTimeMillis() < end) {
        events.lastOrNull { it.first == name }?.let { return it.second }
        Thread.sleep(20)
      }
      throw AssertionError("no $name in ${events.map { it.first }}")
    }
  }

  private val app: Application = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private var updateReply = JSONObject()
  private val newBundle = "\"use strict\";\nglobal.version = 2;\n".toByteArray()
  /**
   * By default the patch is only the BSDIFF40 magic with nothing after it, and the failed-patch
   * test relies on this to get PATCH_FAILED.
   */
  private var patch = "BSDIFF40".toByteArray()

  @Before
  fun setUp() {
    // A cached manifest counts only when its appVersion equals this version: 26.1.0 gives
    // app_version_mismatched, while 26.6.4 passes that check.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "26.6.4"
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    Phoenix.initialize("phoenix-test", "PROD")
    Phoenix.delegate = AppPhoenixManager(app)
    // Events are cleared after registering the listener, so each test starts with an empty list.
    if (recorder !in PhoenixEventListener.listeners) PhoenixEventListener.addListener(recorder)
    events.clear()
    newProcess()
    server.dispatcher = object : Dispatcher() {
      // The reply body is built at dispatch time from updateReply, so a reply() call just before a
      // check takes effect. Unknown paths get 404, which the promise test uses for its missing
      // download.
      override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
        "/Prod/api/v1/check_update" -> MockResponse().setBody(JSONObject().put("data", updateReply).toString())
        "/bundle.zip" -> MockResponse().setBody(Buffer().write(zip("index.android.bundle", newBundle)))
        "/patch.zip" -> MockResponse().setBody(Buffer().write(zip("index.patch", patch)))
        else -> MockResponse().setResponseCode(404)
      }
    }
    server.start()
    // Events that an app's delegate would publish stay local as well.
    ApiSpooferController.applyRules(JSONArray().put(JSONObject().put("from", "https://api-gateway.example/Prod").put("to", server.url("/Prod").toString()))
      .put(JSONObject().put("from", BuildConfig.EVENT_SERVICE_BASE_URL).put("to", server.url("/events/").toString())).toString())
  }

  @After
  fun tearDown() {
    // The rules are cleared so that no later test routes requests to this shut-down server.
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  private fun zip(name: String, content: ByteArray): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(content); it.closeEntry() }
  }.toByteArray()

  /** A BSDIFF40 patch with one control triple: the bytes both files share a position in as differences, the rest as extra. */
  private fun bsdiff(old: ByteArray, new: ByteArray): ByteArray {
    // n is the length both files share. For old of 10 bytes and new of 12, the triple is (10, 2,
    // 0): 10 bytes are added from the diff block and 2 are copied from the extra block.
    val n = minOf(old.size, new.size)
    fun bz(b: ByteArray) = ByteArrayOutputStream().also { out -> BZip2CompressorOutputStream(out).use { it.write(b) } }.toByteArray()
    // Eight bytes, little-endian, for a non-negative value: off(258) gives 02 01 00 00 00 00 00
    // 00.
    fun off(v: Int) = ByteArray(8) { (v.toLong() shr (8 * it)).toByte() }
    val ctrl = bz(off(n) + off(new.size - n) + off(0))
    // Each byte is new minus old, modulo 256, so that adding it back to the old byte gives the new
    // one.
    val diff = bz(ByteArray(n) { (new[it] - old[it]).toByte() })
    // The header is the magic, then the compressed sizes of the control and diff blocks, then the
    // output size; the three bzip2 blocks follow.
    return "BSDIFF40".toByteArray() + off(ctrl.size) + off(diff.size) + off(new.size) + ctrl + diff + bz(new.copyOfRange(n, new.size))
  }

  /**
   * Lowercase hex with two digits per byte, 32 characters in all, in the same form as the
   * announced hash.
   */
  private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

  /**
   * Replaces the whole reply, so keys from an earlier reply do not carry over.
   */
  private fun reply(vararg pairs: Pair<String, Any>) { updateReply = JSONObject(mapOf(*pairs)) }

  /** The update check that Phoenix.checkUpdate() starts in the background, run here to its end. */
  private fun checkUpdate(event: String): JSONObject {
    events.clear()
    newProcess()
    // Called directly and not through Phoenix.checkUpdate(), so the events exist when it returns.
    // last() throws if the expected event never came.
    PhoenixUpdateManager.checkForUpdate()
    return events.last { it.first == event }.second
  }

  // the app start registers its own Phoenix listener, whose events go to the same local server
  private fun paths() = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }.map { it.requestUrl!!.encodedPath }
    .filterNot { it.endsWith("/publish-events") }.toList()

  private fun storeManifest(manifest: JSONObject) {
    // Writes the manifest, then forces a reload so the next getJsBundlePath call sees it.
    PhoenixSharedPreference.save("cache_manifest_data", manifest)
    newProcess()
  }

  @Test
  fun defaultBundleIsServedWithTheReasonReported() {
    assertEquals(ASSET, Phoenix.getJsBundlePath())
    // With nothing stored, the asset is served and the reason is bundle_don't_exists.
    assertEquals("bundle_don't_exists", await("SHARED_DEFAULT_BUNDLE").getString("reason"))
    assertEquals("{}", Phoenix.getCacheManifestJson())

    val manifest = JSONObject(mapOf("appVersion" to "26.1.0", "jsVersion" to 1, "bundleVersion" to 5, "hash" to "ab", "status" to "INSTALLED"))
    storeManifest(manifest)
    assertEquals(ASSET, Phoenix.getJsBundlePath())
    assertEquals("app_version_mismatched", await("SHARED_DEFAULT_BUNDLE").getString("reason"))

    // put changes the same object and returns it, so the version now matches. No bundle files
    // exist on disk, which gives no_phoenix_bundle_exists and clears the cache.
    storeManifest(manifest.put("appVersion", "26.6.4"))
    assertEquals(ASSET, Phoenix.getJsBundlePath())
    assertEquals("no_phoenix_bundle_exists", await("SHARED_DEFAULT_BUNDLE").getString("reason"))
    assertEquals("{}", Phoenix.getCacheManifestJson())
  }

  @Test
  fun updateIsDownloadedVerifiedAndInstalledOnTheNextStart() {
    // A bundle whose MD5 differs from the announced hash is thrown away ...
    reply("updateAvailable" to true, "bundleUrl" to server.url("/bundle.zip").toString(), "hash" to "0".repeat(32), "bundleVersion" to 2)
    // All zeros can never be the MD5 of newBundle, so the download is rejected and its 1-2
    // directory is not kept.
    assertEquals("md5_not_matched", checkUpdate("BUNDLE_MD5_STATUS").getString("status"))
    assertFalse(File(app.filesDir, "phoenix/1-2").exists())
    // ... the next check clears the unfinished download and stops there ...
    checkUpdate("ALREADY_UPDATE_IN_PROGRESS_EXIST")
    // Across both checks the server saw only one check and one download, so the second check sent
    // no request.
    assertEquals(listOf("/Prod/api/v1/check_update", "/bundle.zip"), paths())

    // ... and the one after installs a bundle with the right hash.
    reply("updateAvailable" to true, "bundleUrl" to server.url("/bundle.zip").toString(), "hash" to md5(newBundle), "bundleVersion" to 2)
    assertEquals("md5_matched", checkUpdate("FINAL_BUNDLE_MD5_STATUS").getString("status"))
    // Takes the oldest request still queued after paths() drained the earlier ones; the assertions
    // expect it to be the third check.
    val check = server.takeRequest()
    assertEquals("phoenix-test", check.requestUrl!!.queryParameter("appId"))
    assertEquals("1", check.requestUrl!!.queryParameter("jsVersion"))
    assertEquals("1", check.requestUrl!!.queryParameter("bundleVersion"))
    // The new bundle is not used in the same process; only the next start switches to it.
    assertEquals(ASSET, Phoenix.getJsBundlePath())

    newProcess()
    val path = Phoenix.getJsBundlePath()
    assertEquals(File(app.filesDir, "phoenix/1-2/index.android.bundle").absolutePath, path)
    assertEquals(String(newBundle), File(path).readText())
    assertEquals("INSTALLED", await("UPDATE_INSTALLED").getString("status"))
    newProcess()
    // After another restart the manifest reports the installed bundleVersion 2.
    assertEquals(2, JSONObject(Phoenix.getCacheManifestJson()).getInt("bundleVersion"))
  }

  @Test
  fun patchTurnsTheBundleInUseIntoTheNewOne() {
    // The patch turns the packaged asset into newBundle. Expecting only /patch.zip afterwards
    // shows that a matching patch avoids the full download.
    patch = bsdiff(app.assets.open("index.android.bundle").readBytes(), newBundle)
    reply("updateAvailable" to true, "patchUrl" to server.url("/patch.zip").toString(),
      "bundleUrl" to server.url("/bundle.zip").toString(), "hash" to md5(newBundle), "bundleVersion" to 4)
    assertEquals("md5_matched", checkUpdate("FINAL_PATCH_MD5_STATUS").getString("status"))
    assertEquals("PATCH_APPLIED", events.first { it.first == "PATCH_APPLICATION_STATUS" }.second.getString("status"))
    assertEquals(listOf("/Prod/api/v1/check_update", "/patch.zip"), paths())
    newProcess()
    assertEquals(String(newBundle), File(Phoenix.getJsBundlePath()).readText())
  }

  @Test
  fun failedPatchFallsBackToTheFullBundleAndRollBackRestoresTheAsset() {
    reply("updateAvailable" to true, "patchUrl" to server.url("/patch.zip").toString(),
      "bundleUrl" to server.url("/bundle.zip").toString(), "hash" to md5(newBundle), "bundleVersion" to 3)
    assertEquals("md5_matched", checkUpdate("FINAL_BUNDLE_MD5_STATUS").getString("status"))
    assertEquals("PATCH_FAILED", events.first { it.first == "PATCH_APPLICATION_STATUS" }.second.getString("status"))
    // The header-only default patch fails, so the full bundle is fetched as a third request.
    assertEquals(listOf("/Prod/api/v1/check_update", "/patch.zip", "/bundle.zip"), paths())
    newProcess()
    val installed = File(Phoenix.getJsBundlePath())
    assertTrue(installed.exists())
    await("UPDATE_INSTALLED")

    // The server orders a roll back: the next start serves the asset and deletes the bundle.
    reply("rollBack" to true)
    // A reply carrying only rollBack marks the cache for roll back. The deletion happens at the
    // next start, not during the check.
    assertEquals("ROLL_BACK", checkUpdate("UPDATE_CACHE_DATA").getString("status"))
    newProcess()
    assertEquals(ASSET, Phoenix.getJsBundlePath())
    assertEquals("roll_back", await("DELETE_BUNDLE_STATUS").getString("reason"))
    assertFalse(installed.exists())
    newProcess()
    // Yet another restart shows that the roll back also emptied the stored manifest.
    assertEquals("{}", Phoenix.getCacheManifestJson())
  }

  @Test
  fun promiseDownloadResolvesOnlyOnceTheVerifiedBundleIsInPlace() {
    val missing = RecordingPromise()
    // The 404 for /missing.zip rejects the promise. The check runs right after the call, so the
    // test expects the promise to be settled by the time the call returns.
    downloadBundleInBackground(server.url("/missing.zip").toString(), md5(newBundle), 1, 3, 1, missing)
    assertTrue(missing.isRejected())
    val fetched = RecordingPromise()
    downloadBundleInBackground(server.url("/bundle.zip").toString(), md5(newBundle), 1, 3, 1, fetched)
    assertEquals("Bundle downloaded successfully", fetched.resolved)
    // The 1-3 directory follows from the arguments passed above, just as 1-2 follows from the
    // update replies.
    assertEquals(String(newBundle), File(app.filesDir, "phoenix/1-3/index.android.bundle").readText())
  }
}

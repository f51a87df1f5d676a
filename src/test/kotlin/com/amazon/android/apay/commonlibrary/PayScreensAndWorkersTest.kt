/*
 * Tests the browser-based pay screen and the config-sync worker. Setup gives WorkManager a
 * synchronous executor, so enqueued work and its state changes happen on the calling thread. The
 * pay screen must open its URL, then finish with RESULT_CANCELED and a payment error when it
 * resumes with no redirect, or with RESULT_OK and the returned URI when a redirect intent arrives.
 * The worker must enqueue its unique work when a config is served and cancel it when none is.
 */
package com.amazon.android.apay.commonlibrary

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest
import com.amazon.android.apay.commonlibrary.commonlib.arcus.AppConfigWorker
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayScreensAndWorkersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // This test initialization must come before WorkManager.getInstance, which otherwise has
        // no instance under Robolectric.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private fun browsing() = Intent(app, BrowsingActivity::class.java)
        .putExtra("BrowsingActivityRequest", BrowsingRequest("s1", "M1", "https://pay.test/charge", null))
        .putExtra("stitchingId", "s1")

    @Test
    fun browsingActivityOpensThePayUrlAndReportsTheOutcome() {
        val controller = Robolectric.buildActivity(BrowsingActivity::class.java, browsing()).setup()
        // Runs the main-looper tasks due within 150 ms so the started intent is there to read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://pay.test/charge", opened.dataString)

        // Pausing and resuming with no new intent is taken as the user coming back without
        // finishing payment.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        val cancelled = shadowOf(controller.get())
        assertEquals(Activity.RESULT_CANCELED, cancelled.resultCode)
        assertEquals("PAYMENT_ERROR", (cancelled.resultIntent.getParcelableExtra<AmazonPayError>("ERROR"))!!.errorType)

        val redirected = Robolectric.buildActivity(BrowsingActivity::class.java, browsing()).setup()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // The redirect arrives through onNewIntent before the resume that makes the activity read
        // it.
        redirected.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app://done?status=ok"))).pause().resume()
        assertEquals(Activity.RESULT_OK, shadowOf(redirected.get()).resultCode)
        assertNotNull(shadowOf(redirected.get()).resultIntent.getParcelableExtra<Uri>("SUCCESS"))
    }

    @Test
    fun configSyncSchedulesOnChangeAndStopsOnFailure() {
        val workManager = WorkManager.getInstance(app)
        RemoteConfigurationManager.forAppId(app, "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER")
            .withDefaultConfiguration(JSONObject()).createOrGet()
        // served is what the stubbed manager returns; with it non-null, doWork succeeds and
        // enqueues the unique work.
        RemoteConfigurationManager.served = JSONObject().put("syncInterval", 1800000L).put("maxSizeOfAppDetailsList", 5)
        // doWork runs directly, not through WorkManager, so only its scheduling reaches the test
        // work manager.
        assertTrue(TestListenableWorkerBuilder<AppConfigWorker>(app).build().doWork() is ListenableWorker.Result.Success)
        val scheduled = workManager.getWorkInfosForUniqueWork("AppConfigWorker").get()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.single().state)

        // With nothing served, a second run cancels the work the first run enqueued.
        RemoteConfigurationManager.served = null
        TestListenableWorkerBuilder<AppConfigWorker>(app).build().doWork()
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("AppConfigWorker").get().single().state)
    }
}

/*
 * Tests the push amp module against a MockWebServer. Going to the background schedules one job
 * across all SDK instances. The sync job fetches campaigns, posts one notification per campaign
 * and schedules itself again, while a failed or disabled fetch shows nothing. Instances are put
 * straight into SdkInstanceManager.instances, and because that map and the provider maps are
 * process-wide, setUp empties them. The server starts when the test object is made and stops in
 * tearDown.
 */
package com.moengage.pushamp.internal

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.InitConfig
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.PushConfig
import com.moengage.core.internal.model.RemoteConfig
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SyncConfig
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAmpTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer().apply { start() }
  private val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
  /**
   * A getter, so each read lists the notifications posted up to that moment.
   */
  private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

  /**
   * By default the app is enabled, sync is on and the interval is one hour. The trailing slash is
   * trimmed from the server URL, and the campaign request path is then exactly
   * /v1/pushamp/campaigns.
   */
  private fun instance(id: String, appEnabled: Boolean = true, sync: Boolean = true, interval: Long = 3_600_000) =
    SdkInstance(InstanceMeta(id), InitConfig("app-$id", server.url("/").toString().trimEnd('/')),
      RemoteConfig(appEnabled, PushConfig(sync), SyncConfig(interval)))

  @Before
  fun setUp() {
    SdkInstanceManager.instances.clear()
    PushAmpInstanceProvider.controllers.clear()
    PushAmpInstanceProvider.repositories.clear()
  }

  @After
  fun tearDown() = server.shutdown()

  @Test
  fun goingToBackgroundSchedulesOneJobWithTheLongestIntervalWhenSyncIsOn() {
    // Sync is off for this instance, so no job is scheduled yet.
    SdkInstanceManager.instances["a"] = instance("a", sync = false, interval = 7_200_000)
    PushAmpModuleManager.instance.onAppBackground(app)
    assertTrue(scheduler.allPendingJobs.isEmpty())

    SdkInstanceManager.instances["b"] = instance("b", interval = 3_600_000)
    // Two background calls still leave a single pending job, because JobScheduler replaces a
    // pending job that has the same id.
    repeat(2) { PushAmpModuleManager.instance.onAppBackground(app) }
    val job = scheduler.allPendingJobs.single()
    assertEquals(PUSH_AMP_BACKGROUND_JOB_ID, job.id)
    // The latency is a's two hours, the largest interval of all the instances, even though a has
    // sync off; b's one hour does not win.
    assertEquals(7_200_000, job.minLatencyMillis)
    assertEquals(10_800_000, job.maxExecutionDelayMillis)   // an hour's slack after the interval
    assertEquals(PushAmpSyncJob::class.java.name, job.service.className)
  }

  @Test
  fun syncJobFetchesTheCampaignsShowsThemAndSchedulesTheNextSync() {
    // Two campaigns, each expected to become one notification titled by its title field.
    server.enqueue(MockResponse().setBody("""{"campaigns":[{"campaign_id":"c1","title":"Sale","message":"Half price"},
      {"campaign_id":"c2","title":"Back in stock","message":"Shoes"}]}"""))
    val sdkInstance = instance("a")
    SdkInstanceManager.instances["a"] = sdkInstance
    // Building the service through Robolectric gives it a context. onStartJob then receives null
    // parameters.
    val job = Robolectric.buildService(PushAmpSyncJob::class.java).create().get()
    // A return of true means the work goes on off this thread, so the test waits for the request
    // and then for jobFinished.
    assertTrue(job.onStartJob(null))
    val request = server.takeRequest(5, TimeUnit.SECONDS)!!
    assertEquals("/v1/pushamp/campaigns", request.path)
    val body = JSONObject(request.body.readUtf8())
    assertEquals("app-a", body.getString("app_id"))
    // A fetch started by the background job sends on_app_open false.
    assertFalse(body.getBoolean("on_app_open"))
    val deadline = System.currentTimeMillis() + 5000
    // Polls every 20 ms, for up to five seconds, for jobFinished. The checks that follow depend on
    // the work having completed.
    while (!shadowOf(job).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(20)

    assertEquals(setOf("Sale", "Back in stock"), notifications.map { it.extras.getString("android.title") }.toSet())
    assertTrue(PushAmpInstanceProvider.getController(sdkInstance).hasFetchedCampaigns)
    // After finishing, the job schedules the next sync under the same id.
    assertEquals(PUSH_AMP_BACKGROUND_JOB_ID, scheduler.allPendingJobs.single().id)
  }

  @Test
  fun failedOrDisabledFetchShowsNothing() {
    server.enqueue(MockResponse().setResponseCode(500))
    val failing = instance("a")
    // A 500 reply still counts as one request, but it produces no notification and no fetched
    // flag.
    CampaignHandler(failing).fetchAndShowCampaigns(app, false)
    assertEquals(1, server.requestCount)

    val disabled = instance("b", appEnabled = false)
    // An instance with the app disabled makes no request at all, so the count stays at 1.
    CampaignHandler(disabled).fetchAndShowCampaigns(app, false)
    assertEquals(1, server.requestCount)
    assertTrue(notifications.isEmpty())
    // The controllers of both instances report no fetched campaigns.
    assertFalse(PushAmpInstanceProvider.getController(failing).hasFetchedCampaigns)
    assertFalse(PushAmpInstanceProvider.getController(disabled).hasFetchedCampaigns)
  }
}

/*
 * Covers the notification SDK: ids and meta set through FalconSdk reaching dismissal events,
 * dismissals being published and repeats being scheduled through WorkManager, the repeat and
 * removal workers, and the basic template's image view. setUp starts a MockWebServer, installs a
 * synchronous test WorkManager, and initialises FalconInitializer. It then swaps the server's URL
 * into FalconConfig as the event service URL. Dismissals are simulated by calling
 * NotificationDismissReceiver directly with the notification data as a JSON string, and each
 * published event is read back with takeRequest.
 */
package com.rendatra

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.facebook.react.bridge.JavaOnlyMap
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.appPackage
import com.lornetra.testing.RecordingPromise
import com.rendatra.falconModule.FalconSdk
import com.rendatra.notification.factory.templates.BasicTemplate
import com.rendatra.notification.service.NotificationDismissReceiver
import com.rendatra.notification.utils.NotificationRemovalWorker
import com.rendatra.notification.utils.NotificationRepeatWorker
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FalconTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
  /**
   * One day ahead, since 86,400,000 ms is 24 hours. It is given as a string because the
   * notification data holds strings.
   */
  private val later get() = (System.currentTimeMillis() + 86_400_000L).toString()

  @Before
  fun setUp() {
    server.start()
    // A SynchronousExecutor makes WorkManager record enqueued work at once, so the same test can
    // query it.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    FalconInitializer.initialize(app)
    // FalconInitializer.initialize must run first, because FalconConfig.instance is read with !!
    // and copied with only the event URL changed.
    FalconConfig.instance = FalconConfig.instance!!.copy(eventServiceBaseUrl = server.url("/").toString())
  }

  @After
  fun tearDown() = server.shutdown()

  private fun dismiss(data: Map<String, String>) = NotificationDismissReceiver().onReceive(app,
    Intent("com.lornetra.NOTIFICATION_DISMISSED").putExtra("notification_data", JSONObject(data).toString()))

  @Test
  fun idsAndMetaSetThroughTheAutolinkedFalconSdkReachTheDismissEvent() {
    val sdk = appPackage<FalconPackage>().createNativeModules(ReactTestHost().context).single() as FalconSdk
    sdk.setId("userId", "u-9")
    sdk.setId("tenant", "grocery")
    sdk.setMeta("deviceMeta", JavaOnlyMap.of("os_version", "15"))
    // A second setMeta on the same key adds to the first map rather than replacing it, since both
    // values reach the event below.
    sdk.setMeta("deviceMeta", JavaOnlyMap.of("model", "Pixel"))
    assertEquals("u-9", RecordingPromise().also { sdk.getId("userId", it) }.resolved)

    server.enqueue(MockResponse())
    dismiss(mapOf("communication_id" to "c7"))
    // The enqueued reply above answers the publish call. takeRequest waits up to 10 seconds for
    // that call and returns null if it never comes.
    val data = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
      .getJSONArray("events").getJSONObject(0).getJSONObject("data")
    assertEquals("u-9", data.getString("user_id"))
    assertEquals("grocery", data.getString("tenant"))
    assertEquals("15", data.getString("os_version"))
    assertEquals("Pixel", data.getString("model"))
  }

  @Test
  fun dismissalIsTrackedAndRepeatScheduledWithinLimits() {
    // Each of the two dismissals below publishes one event, and each needs a queued reply.
    repeat(2) { server.enqueue(MockResponse().setResponseCode(200)) }
    // A z_r_d of 7,200,000 ms is exactly two hours, so this is the dismissal whose repeat gets
    // scheduled.
    dismiss(mapOf("z_ong" to "true", "z_r_d" to "7200000", "z_r_t" to "2", "z_ong_et" to later,
      "communication_id" to "c1", "comms-campaign" to "spring"))
    val request = server.takeRequest(10, TimeUnit.SECONDS)!!
    assertEquals("/v2/publish-events", request.path)
    assertEquals("application/json", request.getHeader("Accept"))
    val event = JSONObject(request.body.readUtf8()).getJSONArray("events").getJSONObject(0)
    assertEquals("comms_status_updates", event.getString("event_type"))
    assertEquals("STATUS_DISMISSED", event.getJSONObject("data").getString("status"))
    // The comms-campaign value is published under the key campaign.
    assertEquals("spring", event.getJSONObject("data").getString("campaign"))
    assertEquals("c1", event.getJSONObject("data").getString("communication_id"))

    // a delay under two hours is tracked but not repeated
    dismiss(mapOf("z_ong" to "true", "z_r_d" to "60000", "z_r_t" to "2", "z_ong_et" to later))
    assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
    val repeats = WorkManager.getInstance(app).getWorkInfosByTag("notification_repeat").get()
    // Only the first dismissal, at the two-hour delay, left repeat work behind; the one-minute
    // delay added none.
    assertEquals(WorkInfo.State.ENQUEUED, repeats.single().state)
  }

  @Test
  fun repeatWorkerPostsBasicTemplateAndRemovalWorkerClearsIt() {
    // Granted so the worker is allowed to post the notification.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val data = JSONObject(mapOf("cds_title" to "Again", "z_t" to "b", "z_ong" to "true", "z_r_t" to "2",
      "z_ong_et" to (System.currentTimeMillis() + 60_000L).toString())).toString()
    val repeat = TestListenableWorkerBuilder<NotificationRepeatWorker>(app)
      .setInputData(workDataOf("notification_data" to data)).build()
    assertEquals(ListenableWorker.Result.success(), repeat.startWork().get())
    val posted = notifications.single()
    assertEquals("Again", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertNotNull(posted.bigContentView)
    assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
    val dismissed = shadowOf(posted.deleteIntent).savedIntent
    assertEquals(NotificationDismissReceiver::class.java.name, dismissed.component!!.className)
    // The delete intent carries the data forward with the repeat count lowered from 2 to 1 and a
    // repeated flag set.
    JSONObject(dismissed.getStringExtra("notification_data")!!).let {
      assertEquals("1", it.getString("z_r_t"))
      assertEquals("true", it.getString("_isRepeated"))
    }

    val remove = { time: Long -> TestListenableWorkerBuilder<NotificationRemovalWorker>(app)
      .setInputData(workDataOf("notification_id" to -426453834, "time_of_creation" to time)).build().startWork().get() }
    // The posted notification records its creation time in its extras. Removal clears it only when
    // time_of_creation matches that value exactly, so one millisecond off leaves it in place.
    val created = posted.extras.getLong("sticky_notification_creation_time")
    remove(created + 1)
    assertEquals(1, notifications.size)
    remove(created)
    assertTrue(notifications.isEmpty())
  }

  @Test
  fun basicTemplateShowsTheImageOnlyWhenAsked() {
    val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    // Applies the remote views into a real view tree so that visibility and content description
    // can be read. In both cases the message view must be gone.
    fun image(data: Map<String, Any?>): View {
      val views = BasicTemplate(app, NotificationCompat.Builder(app, "c"), data)
        .buildRemoteViews(R.layout.image_layout_expanded, "T", "M", Color.BLACK, Color.BLACK, false, bitmap, "alt")
      val root = views.apply(app, FrameLayout(app))
      assertEquals(View.GONE, root.findViewById<View>(R.id.message).visibility)
      return root.findViewById(R.id.largeImage)
    }
    // The flag is given as the uppercase string TRUE. With no flag at all, the image gets no
    // content description.
    assertEquals("alt", image(mapOf("z_tbnl" to "TRUE")).contentDescription)
    assertNull(image(emptyMap()).contentDescription)
  }
}

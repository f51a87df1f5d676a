/*
 * Tests how incoming push data turns into notifications and status events. A message service built
 * by Robolectric receives each push, and notifications are read from the shadow
 * NotificationManager. publishedEvent takes each comms status sent to the event service from a
 * MockWebServer, in order. WorkManager runs on a synchronous executor, so repeat and removal work
 * can be checked right after it is enqueued or started.
 */
package com.lornetra.modules.notification

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import com.lornetra.R
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.workDataOf
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import com.lornetra.BuildConfig
import com.lornetra.NetworkLogger.ApiSpooferController
import com.lornetra.modules.notification.service.NotificationDismissReceiver
import com.lornetra.modules.notification.utils.NotificationRemovalWorker
import com.lornetra.modules.notification.utils.NotificationRepeatWorker
import com.lornetra.services.ZMessageListenerService
import com.lornetra.testing.png
import com.lornetra.testing.redirect
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  /**
   * A getter, so each read sees the notifications posted up to that moment.
   */
  private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

  @Before
  fun setUp() {
    server.start()
    // Three empty 200 responses cover the status events one test publishes; the image test sets a
    // dispatcher instead.
    repeat(3) { server.enqueue(MockResponse().setResponseCode(200)) }
    // The synchronous executor runs enqueued work on the calling thread.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    redirect(server, BuildConfig.EVENT_SERVICE_BASE_URL)
  }

  @After
  fun tearDown() {
    ApiSpooferController.clearRules()
    server.shutdown()
  }

  private fun publishedEvent(): JSONObject {
    // Fails if no request arrives within 10 seconds; requests come back in the order they were
    // published.
    val request = server.takeRequest(10, TimeUnit.SECONDS)!!
    assertEquals("/v2/publish-events", request.path)
    return JSONObject(request.body.readUtf8()).getJSONArray("events").getJSONObject(0)
  }

  /**
   * Each push gets a newly created service.
   */
  private fun receive(data: Map<String, String>) {
    val service = Robolectric.buildService(ZMessageListenerService::class.java).create().get()
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
  }

  @Test
  fun messageIsPostedAndItsDismissalReported() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // Title and body come from the cds_ keys, while communication_id and comms-campaign feed the
    // status events.
    receive(mapOf("cds_title" to "Fresh", "cds_body" to "Arrived", "z_t" to "b", "z_n_id" to "n1",
      "communication_id" to "c1", "comms-campaign" to "spring"))

    val posted = notifications.single()
    // The notification is posted on default_channel_id, with the title stored as android.title.
    assertEquals("default_channel_id", posted.channelId)
    assertEquals("Fresh", posted.extras.getCharSequence("android.title").toString())
    val delivered = publishedEvent()
    assertEquals("comms_status_updates", delivered.getString("event_type"))
    // STATUS_DELIVERED is published once the notification is posted, with the campaign copied in.
    assertEquals("STATUS_DELIVERED", delivered.getJSONObject("data").getString("status"))
    assertEquals("spring", delivered.getJSONObject("data").getString("campaign"))

    // Swiping it away fires its delete intent: the dismissal is reported.
    shadowOf(posted.deleteIntent).savedIntent.let { app.sendBroadcast(it) }
    // Runs the broadcast through the dismiss receiver before the next published request is
    // awaited.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    assertEquals("STATUS_DISMISSED", publishedEvent().getJSONObject("data").getString("status"))

    // A later push to the same address keeps its own tap data.
    receive(mapOf("cds_title" to "Later", "z_t" to "b", "z_n_id" to "n2", "comms-campaign" to "autumn"))
    // Reads the first posting's content intent: its notification_data still names the spring
    // campaign, not the later autumn one.
    assertTrue(shadowOf(posted.contentIntent).savedIntent.getStringExtra("notification_data")!!.contains("spring"))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun imagePushShowsThePictureServedAtItsUrl() {
    val image = png(Color.RED)
    // Only the banner path returns the image, and clone gives each response its own copy of the
    // bytes. Every other request, such as a status event, gets an empty 200.
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest) =
        if (request.path == "/banner.png") MockResponse().setBody(image.clone()) else MockResponse()
    }
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // With z_img set, the picture is fetched from the mock server before the notification is
    // posted.
    receive(mapOf("cds_title" to "Sale", "z_t" to "i", "z_img" to server.url("/banner.png").toString()))

    // Inflates the notification's custom content view to reach its largeImage view.
    val shown = notifications.single().contentView.apply(app, FrameLayout(app))
    val picture = (shown.findViewById<ImageView>(R.id.largeImage).drawable as BitmapDrawable).bitmap
    // The bitmap shown is 40 pixels wide and keeps the served red colour.
    assertEquals(40, picture.width)
    assertEquals(Color.RED, picture.getPixel(5, 5))
  }

  @Test
  fun deniedPermissionPostsNothingButReportsIt() {
    // With POST_NOTIFICATIONS denied, nothing is posted, yet the denial is still published as a
    // status.
    shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
    receive(mapOf("cds_title" to "Hidden", "communication_id" to "c2"))
    assertTrue(notifications.isEmpty())
    assertEquals("STATUS_USER_COMMUNICATION_PERMISSION_DENIED", publishedEvent().getJSONObject("data").getString("status"))
  }

  @Test
  fun dismissedOngoingNotificationSchedulesItsRepeat() {
    val data = JSONObject(mapOf("z_ong" to "true", "z_r_d" to "7200000", "z_r_t" to "2", "communication_id" to "c3",
      "z_ong_et" to (System.currentTimeMillis() + 86_400_000L).toString()))
    // Sends the dismiss action straight to the receiver, with the data as a JSON string.
    app.sendBroadcast(Intent(app, NotificationDismissReceiver::class.java)
      .setAction("com.lornetra.NOTIFICATION_DISMISSED").putExtra("notification_data", data.toString()))
    shadowOf(android.os.Looper.getMainLooper()).idle()
    // The repeat sits enqueued under the notification_repeat tag without having run, and a status
    // event is published for the dismissal.
    val repeats = WorkManager.getInstance(app).getWorkInfosByTag("notification_repeat").get()
    assertEquals(WorkInfo.State.ENQUEUED, repeats.single().state)
    assertNotNull(publishedEvent())
  }

  @Test
  fun repeatWorkerPostsAgainAndRemovalWorkerClearsTheStickyOne() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val data = JSONObject(mapOf("cds_title" to "Again", "z_ong" to "true", "z_r_t" to "2",
      "z_ong_et" to (System.currentTimeMillis() + 60_000L).toString())).toString()
    val repeat = TestListenableWorkerBuilder<NotificationRepeatWorker>(app)
      .setInputData(workDataOf("notification_data" to data)).build()
    // Running the repeat worker directly posts the notification again as an ongoing one.
    assertEquals(ListenableWorker.Result.success(), repeat.startWork().get())
    val sticky = notifications.single()
    assertTrue(sticky.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)

    // The posting records its creation time in the extras, and the removal worker checks the time
    // it is given against that value.
    val created = sticky.extras.getLong("sticky_notification_creation_time")
    // Runs the removal worker for the sticky notification's id with the given creation time.
    val remove = { time: Long -> TestListenableWorkerBuilder<NotificationRemovalWorker>(app)
      .setInputData(workDataOf("notification_id" to -426453834, "time_of_creation" to time)).build().startWork().get() }
    remove(created + 1)                          // another posting of that id stays
    assertEquals(1, notifications.size)
    // An exact time match cancels the notification.
    remove(created)
    assertTrue(notifications.isEmpty())
    // Without input data, the removal worker returns failure.
    assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<NotificationRemovalWorker>(app).build().startWork().get())
  }
}

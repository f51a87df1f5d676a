/*
 * Drives the push plugin from message arrival to tap. Initialization creates a notification
 * channel. The messaging service shows a notification only for messages from the plugin's sender
 * id. The receiver that gets the notification's content intent starts the activity named in the
 * payload, carries the notification id along, cancels the notification and records an opened
 * event. The host records app_events so that opened event can be read back.
 */
package com.ixtelin.androidsdk.plugins.push.v2

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ixtelin.testing.IxtelinTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushPluginTest {
  /**
   * Builds a data-only message whose keys are what the service reads: title and message for the
   * text, notification_id and apx_notification_name passed on to the tap, and activity for the
   * class to open.
   */
  private fun message(from: String) = RemoteMessage(Bundle().apply {
    putString("from", from)
    putString("title", "Sale")
    putString("message", "Half price")
    putString("notification_id", "p1")
    putString("apx_notification_name", "spring")
    putString("activity", "com.lornetra.MainActivity")
  })

  @Test
  fun pushFromTheSenderIsShownAndItsTapOpensTheActivity() {
    val host = IxtelinTestHost(recorded = arrayOf("app_events"))
    val manager = host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Granted so that posting the notification is not blocked by the runtime permission.
    shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    assertTrue(PushPlugin().initialize(host.app))
    assertNotNull(manager.getNotificationChannel("Ixtelin"))

    val service = Robolectric.buildService(FCMListenerService::class.java).create().get()
    // A message from any other sender is ignored, so nothing is posted.
    service.onMessageReceived(message("another-sender"))
    assertTrue(shadowOf(manager).allNotifications.isEmpty())
    service.onMessageReceived(message(PushPlugin.SENDER_ID))
    val notification = shadowOf(manager).allNotifications.single()
    assertEquals("Sale", notification.extras.getString("android.title"))

    // The intent saved inside the notification's PendingIntent is handed straight to the receiver,
    // just as a tap would deliver it.
    PushNotificationReceiver().onReceive(host.app, shadowOf(notification.contentIntent).savedIntent)
    val opened = shadowOf(host.app).nextStartedActivity
    assertEquals("com.lornetra.MainActivity", opened.component!!.className)
    assertEquals("p1", opened.getStringExtra("notification_id"))
    // Handling the tap also removes the notification.
    assertTrue(shadowOf(manager).allNotifications.isEmpty())
    val event = host.named("apx_notification_opened").single()!!
    assertEquals("spring", event.getString("apx_notification_name"))
  }
}

/*
 * Builds the NotificationChannel lazily and returns the same object on every call. It only
 * constructs the channel object and does not register it with NotificationManager.
 */
package com.prirador.loginpage.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The notification channel of the connect service's foreground notification.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal object ConnectChannel {
    const val connectChannelId = "prirador_connect_channel"
    private var notificationChannel: NotificationChannel? = null

    fun buildNotificationChannel() {
        if (notificationChannel == null) {
            notificationChannel = NotificationChannel(
                connectChannelId, "Loginkit Service", NotificationManager.IMPORTANCE_LOW
            )
        }
    }

    fun channel(): NotificationChannel {
        buildNotificationChannel()
        // This is non-null because the line before creates the channel when it is absent.
        return notificationChannel!!
    }
}

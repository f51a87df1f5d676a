// Stand-in: MoEngage push-base's display of a push payload ("campaign_id", "title", "message") as a notification.
package com.moengage.pushbase.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

class PushHelper private constructor() {

    fun handlePushPayload(context: Context, payload: Map<String, Any>) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT))
        val builder = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(payload["title"]?.toString())
            .setContentText(payload["message"]?.toString())
            .setAutoCancel(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(payload["campaign_id"].toString(), 0, builder.build())
    }

    companion object {
        private const val CHANNEL_ID = "moe_default_channel"
        private val instance = PushHelper()

        fun getInstance(): PushHelper = instance
    }
}

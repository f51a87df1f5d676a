/*
 * Builds a standard Notification from the payload title and body, using BigTextStyle so that the
 * full body shows when expanded. It registers sticky removal from the payload metadata before
 * building.
 */
package com.lornetra.modules.notification.factory.templates

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.lornetra.R
import com.lornetra.modules.notification.model.toNotificationMetadata
import com.lornetra.modules.notification.utils.parseTitleAndBody
import com.lornetra.modules.notification.utils.scheduleStickyNotificationRemoval

/**
 * A plain title and text notification; the text expands in full.
 */
class NormalTemplate(
    private val context: Context, private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {

    fun build(): Notification {
        val (title, body) = parseTitleAndBody(data)
        // No custom views are used here; the system template draws the content, unlike
        // BasicTemplate and ImageTemplate.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .scheduleStickyNotificationRemoval(context, data.toNotificationMetadata())
        return notificationBuilder.build()
    }
}

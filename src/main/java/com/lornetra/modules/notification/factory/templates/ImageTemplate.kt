package com.lornetra.modules.notification.factory.templates

import android.app.Notification
import android.content.Context
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lornetra.R
import com.lornetra.modules.notification.model.toNotificationMetadata
import com.lornetra.modules.notification.utils.NotificationUtils
import com.lornetra.modules.notification.utils.parseTitleAndBody
import com.lornetra.modules.notification.utils.scheduleStickyNotificationRemoval

/**
 * Title and message in the collapsed image layout that the experiment data selects.
 */
class ImageTemplate(
    private val context: Context, private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {

    fun build(): Notification {
        val (title, body) = parseTitleAndBody(data)
        val collapsedView = RemoteViews(context.packageName, NotificationUtils.getCollapsedImageLayout(context)).apply {
            setTextViewText(R.id.title, title)
            setTextViewText(R.id.message, body)
        }
        notificationBuilder
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCustomContentView(collapsedView)
            .scheduleStickyNotificationRemoval(context, data.toNotificationMetadata())
        return notificationBuilder.build()
    }
}

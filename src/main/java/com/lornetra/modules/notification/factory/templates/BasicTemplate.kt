/*
 * Builds a complete Notification with custom title and message layouts inside the system
 * decoration: a collapsed view that hides the message and an expanded view that shows it. build
 * reads the title and body from the payload, resolves colours through NotificationUtils, and
 * creates both views through buildRemoteViews. It then registers sticky removal with metadata
 * taken from the same payload before calling build on the shared builder.
 */
package com.lornetra.modules.notification.factory.templates

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lornetra.R
import com.lornetra.modules.notification.model.toNotificationMetadata
import com.lornetra.modules.notification.utils.NotificationUtils
import com.lornetra.modules.notification.utils.parseTitleAndBody
import com.lornetra.modules.notification.utils.scheduleStickyNotificationRemoval

/**
 * Custom title and message views: the message shows only in the expanded view.
 */
class BasicTemplate(
    private val context: Context, private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {

    fun build(): Notification {
        val (title, body) = parseTitleAndBody(data)
        val titleColor = NotificationUtils.getAdjustedHexColor(context, data["title_color"] as String? ?: "")
        // The message colour gets no payload value, so it is whatever getAdjustedHexColor returns
        // for an empty input.
        val messageColor = NotificationUtils.getAdjustedHexColor(context, "")
        // Content title and text are set as well as the custom views, so the plain fields hold the
        // same strings as the layouts.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCustomContentView(
                buildRemoteViews(R.layout.basic_layout, title ?: "", body, titleColor, messageColor, false)
            )
            .setCustomBigContentView(
                buildRemoteViews(R.layout.basic_layout_expanded, title ?: "", body, titleColor, messageColor, true)
            )
            .scheduleStickyNotificationRemoval(context, data.toNotificationMetadata())
        return notificationBuilder.build()
    }

    /**
     * Both views come from here. With withBigText=false, as for basic_layout, the message is
     * hidden and only the title remains visible.
     */
    @SuppressLint("RemoteViewLayout")
    fun buildRemoteViews(
        layoutRes: Int,
        title: CharSequence,
        message: CharSequence?,
        titleColor: Int,
        messageColor: Int,
        withBigText: Boolean
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, layoutRes)

        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextColor(R.id.title, titleColor)

        if (withBigText) {
            remoteViews.setTextViewText(R.id.message, message)
            remoteViews.setTextColor(R.id.message, messageColor)
        } else {
            // GONE rather than empty text, so the hidden message takes no space in the collapsed
            // row.
            remoteViews.setViewVisibility(R.id.message, View.GONE)
        }
        return remoteViews
    }
}

/*
 * Fills the supplied notification builder with a custom collapsed view built from the payload map.
 * The title comes from cds_title, rendered as legacy-mode HTML and colored through
 * NotificationUtils.parseColor using title_color. If building the view throws, the builder keeps
 * whatever content it already had, and only the icon, style and priority below are applied. The
 * same builder instance is returned, so callers can keep configuring it.
 */
package com.rendatra.notification.factory.provider

import android.content.Context
import android.text.Html
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.rendatra.R
import com.rendatra.notification.utils.NotificationUtils

class NotificationTemplateProvider(
    private val context: Context,
    private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) {

    fun buildNotification(): NotificationCompat.Builder {
        val builder = notificationBuilder
        val context = context
        val data = data
        // A missing title becomes an empty string, so the view still shows an empty title row.
        val titleText = data["cds_title"] as String? ?: ""

        try {
            val remoteViews = RemoteViews(context.packageName, R.layout.basic_layout)

            remoteViews.setTextViewText(
                R.id.title, Html.fromHtml(titleText, Html.FROM_HTML_MODE_LEGACY)
            )
            val titleColor = data["title_color"] as String?
            remoteViews.setTextColor(
                R.id.title, NotificationUtils.parseColor(
                    context, titleColor.orEmpty()
                )
            )

            builder.setCustomContentView(remoteViews)
        } catch (e: Exception) {
            e.message
        }

        // getIdentifier returns 0 when the app has no drawable with this name, and then no small
        // icon is set here.
        val resourceId =
            context.resources.getIdentifier("ic_notification_icon", "drawable", context.packageName)
        if (resourceId != 0) {
            builder.setSmallIcon(resourceId)
        }

        // DecoratedCustomViewStyle wraps the custom view in the system notification header and
        // frame.
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        return builder
    }

}

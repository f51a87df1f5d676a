/*
 * Fills a caller-supplied NotificationCompat.Builder with a compact custom view that shows only
 * the payload title, rendered from legacy HTML and coloured through NotificationUtils. build
 * changes the builder in place and returns that same instance, so the caller still calls build()
 * on it to get a Notification. No message text or expanded view is set.
 */
package com.lornetra.modules.notification.factory.provider

import android.content.Context
import android.text.Html
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lornetra.R
import com.lornetra.modules.notification.utils.NotificationUtils

class NotificationTemplateProvider(
    private val context: Context,
    private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) {
    fun build(): NotificationCompat.Builder {
        val title = data["cds_title"] as String?
        val smallIcon = R.drawable.ic_notification_icon
        val collapsedLayoutView =
            RemoteViews(context.packageName, R.layout.basic_layout).apply {
                // A missing cds_title renders as empty text instead of failing.
                setTextViewText(
                    R.id.title,
                    Html.fromHtml(title ?: "", Html.FROM_HTML_MODE_LEGACY)
                )
                // A missing title_color is passed on as an empty string for colour adjustment.
                val titleColor = NotificationUtils.getAdjustedHexColor(context, data["title_color"] as String? ?: "")
                setTextColor(
                    R.id.title, titleColor
                )
            }
        notificationBuilder.apply {
            setSmallIcon(smallIcon)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setPriority(NotificationCompat.PRIORITY_HIGH)
            this.setCustomContentView(collapsedLayoutView)
        }
        return notificationBuilder
    }

}

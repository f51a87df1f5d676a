/*
 * Builds the RemoteViews for a basic notification: title and optional message text with their
 * colors, plus an image only when the payload flag z_tbnl is "true" and a bitmap is given. The
 * caller chooses the layout, which must contain views with the ids title and message. The builder
 * passed to the constructor is not stored.
 */
package com.rendatra.notification.factory.templates

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.rendatra.R
import com.rendatra.falconModule.FalconNotificationUtils

class BasicTemplate
    (
    private val context: Context,
    notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {

    @SuppressLint("RemoteViewLayout")
    fun buildRemoteViews(
        layoutRes: Int,
        title: CharSequence,
        message: CharSequence?,
        titleColor: Int,
        messageColor: Int,
        withBigText: Boolean,
        bitmap: Bitmap?,
        altText: String
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, layoutRes)

        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextColor(R.id.title, titleColor)

        // Without big text, the message view is set to GONE, so it takes no space instead of
        // showing an empty line.
        if (withBigText) {
            remoteViews.setTextViewText(R.id.message, message)
            remoteViews.setTextColor(R.id.message, messageColor)
        } else {
            remoteViews.setViewVisibility(R.id.message, View.GONE)
        }

        // The flag is compared after lowercasing, so "TRUE" also enables the image. A null bitmap
        // skips the image whatever the flag says.
        val zTbnl = data["z_tbnl"] as String?

        if (zTbnl?.lowercase() == "true" && bitmap != null) {
            FalconNotificationUtils.applyImage(
                remoteViews, bitmap, altText
            )
        } else {
            bitmap.toString()
        }

        return remoteViews
    }
}

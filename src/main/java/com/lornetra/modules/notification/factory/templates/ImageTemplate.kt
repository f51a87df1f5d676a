/*
 * Builds a Notification whose collapsed custom view carries the title, the body and a picture
 * downloaded from the payload URL. The layout id comes from
 * NotificationUtils.getCollapsedImageLayout, and FalconNotificationUtils.applyImage places the
 * picture. fetchImage runs synchronously on the calling thread, so build blocks until the download
 * finishes or fails. No expanded view is set.
 */
package com.lornetra.modules.notification.factory.templates

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.facebook.react.modules.network.OkHttpClientProvider
import com.lornetra.R
import com.lornetra.modules.notification.model.toNotificationMetadata
import com.lornetra.modules.notification.utils.NotificationUtils
import com.lornetra.modules.notification.utils.parseTitleAndBody
import com.lornetra.modules.notification.utils.scheduleStickyNotificationRemoval
import com.rendatra.falconModule.FalconNotificationUtils
import okhttp3.Request

/**
 * Title, message and the picture at the payload's "z_img" URL in the collapsed image layout that
 * the experiment data selects; a picture that can't be fetched is left out.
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
            // applyImage runs only when a bitmap was decoded; a null title is passed to it as an
            // empty string.
            fetchImage(data["z_img"] as String?)?.let { FalconNotificationUtils.applyImage(this, it, title?.toString() ?: "") }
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

    /** Blocks on the app's OkHttp client: pushes are built off the main thread. */
    private fun fetchImage(url: String?): Bitmap? = try {
        // A null URL skips the request and yields null.
        url?.let {
            // use closes the response on every path. A non-2xx status, a missing body, or bytes
            // that BitmapFactory cannot decode all yield null.
            OkHttpClientProvider.getOkHttpClient().newCall(Request.Builder().url(it).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.byteStream()?.let(BitmapFactory::decodeStream) else null
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a malformed URL or a network error, yields null, so the
        // notification is still built without the picture.
        null
    }
}

/*
 * Builds an Android notification from a push data map. Builder.build creates the high-importance
 * default channel and sets the title and body. It adds an open intent for the url, or the
 * configured default deeplink, and a delete intent for NotificationDismissReceiver; both carry the
 * whole map as JSON. It then lets NotificationTemplateProvider configure the builder, adds the
 * basic expanded view when asked, applies the sticky settings and builds. The result pairs the
 * notification with metadata.id. context must be set before build.
 */
package com.rendatra.notification.factory

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.rendatra.FalconConfig
import com.rendatra.R
import com.rendatra.notification.factory.provider.NotificationTemplateProvider
import com.rendatra.notification.factory.templates.BasicTemplate
import com.rendatra.notification.model.fromMap
import com.rendatra.notification.service.NotificationDismissReceiver
import com.rendatra.notification.utils.NotificationUtils
import com.rendatra.notification.utils.applyStickyNotification
import com.rendatra.notification.utils.extractTitleAndBody
import org.json.JSONObject

/**
 * A built notification with the id to post it under; notification is null when nothing was built.
 */
class NotificationTemplateFactory private constructor(
    val context: Context?,
    val notification: Notification?,
    val notificationId: Int
) {

    class Builder {
        private var context: Context? = null
        private var data: Map<String, String> = emptyMap()

        fun context(context: Context) = apply { this.context = context }

        fun data(data: Map<String, String>) = apply { this.data = data }

        /**
         * Every notification gets the provider's collapsed view; "z_t" = "b" adds the basic
         * template's expanded view.
         */
        fun build(): NotificationTemplateFactory {
            // Without a context nothing is built and the id is 0, so callers must check
            // notification for null.
            val context = context ?: return NotificationTemplateFactory(null, null, 0)
            val metadata = data.fromMap()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH)
            )

            val dataJson = JSONObject(data).toString()
            // A "url" entry wins; otherwise the configured default deeplink is used, from a fresh
            // default config when none was initialised.
            val url = data["url"] ?: (FalconConfig.instance ?: FalconConfig()).defaultDeeplinkUrl
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                // setPackage keeps the view intent inside this app, so only its own activities can
                // open the link.
                setPackage(context.packageName)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("notification_data", dataJson)
                // Inside apply, data resolves to the Intent's data property, not the builder's
                // map; the map was already turned into JSON above.
                data = Uri.parse(url)
            }
            val dismissIntent = Intent(context, NotificationDismissReceiver::class.java).apply {
                action = "com.lornetra.NOTIFICATION_DISMISSED"
                // The dismiss broadcast carries the same JSON payload as the open intent.
                putExtra("notification_data", dataJson)
            }
            val (title, body) = extractTitleAndBody(data)
            // Both PendingIntents use metadata.id as request code, so with FLAG_UPDATE_CURRENT a
            // later notification with the same id updates the extras of the earlier intents.
            // FLAG_IMMUTABLE meets the mutability flag that Android 12 targets must set.
            val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(PendingIntent.getActivity(context, metadata.id, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, metadata.id, dismissIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

            // The provider returns the builder it configured; the expanded view and sticky
            // settings below are added to that result.
            val builder = NotificationTemplateProvider(context, notificationBuilder, data).buildNotification()
            // With z_t "b" and title_color "#FF0000", the expanded title is red. A missing or
            // invalid colour, like the empty string passed for the second colour, falls back to
            // the theme text colour through parseColor's catch.
            if (data["z_t"] == "b") {
                val expanded = BasicTemplate(context, builder, data).buildRemoteViews(
                    R.layout.basic_layout_expanded, title ?: "", body,
                    NotificationUtils.parseColor(context, data["title_color"].orEmpty()),
                    NotificationUtils.parseColor(context, ""), true, null, ""
                )
                builder.setCustomBigContentView(expanded)
            }
            builder.applyStickyNotification(context, metadata)
            // metadata.id is both the notification id and the PendingIntent request code.
            return NotificationTemplateFactory(context, builder.build(), metadata.id)
        }
    }

    companion object {
        /**
         * Re-creating a channel with an existing id does not reset its importance, so creating it
         * on every build leaves the user's changes in place.
         */
        private const val CHANNEL_ID = "default_channel_id"
    }
}

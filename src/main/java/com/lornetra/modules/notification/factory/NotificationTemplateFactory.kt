/*
 * Turns a map of string push data into an Android notification, wrapped in a NotificationHandler.
 * Builder.build converts the map to metadata and first checks whether an ongoing notification has
 * expired; if so, it cancels it and returns early. Otherwise it registers the channel, creates a
 * builder with tap and dismiss PendingIntents, and lets a template chosen by "z_t" fill in the
 * content. Any exception in build is reported to Crashlytics and rethrown.
 */
package com.lornetra.modules.notification.factory

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lornetra.modules.notification.factory.provider.NotificationTemplateProvider
import com.lornetra.modules.notification.factory.templates.BasicTemplate
import com.lornetra.modules.notification.factory.templates.ImageTemplate
import com.lornetra.modules.notification.factory.templates.NormalTemplate
import com.lornetra.modules.notification.model.NotificationMetadata
import com.lornetra.modules.notification.model.toNotificationMetadata
import com.lornetra.modules.notification.service.NotificationDismissReceiver
import com.lornetra.modules.notification.utils.NotificationDataUtils

import org.json.JSONObject

class NotificationTemplateFactory {

    /**
     * Assign both mContext and mData before calling build. They are lateinit, so reading an unset
     * one throws, and build reports and rethrows that.
     */
    class Builder {
        lateinit var mContext: Context
        lateinit var mData: Map<String, String>

        fun build(): NotificationHandler {
            try {
                val metadata = mData.toNotificationMetadata()

                // Handle expired ongoing notifications
                val handler = handleExpiredNotification(metadata)
                // A non-null handler means the ongoing notification was expired and cancelled, so
                // no channel, builder or template work runs.
                if (handler != null) return handler

                // Ensure notification channel is ready before creating builder
                setupNotificationChannel()

                // Now safe to build
                val notificationBuilder = createBuilder(metadata)
                val notification = createNotification(notificationBuilder)

                return NotificationHandler(
                    mContext,
                    notification,
                    metadata.id
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                throw e
            }
        }


        /**
         * Both PendingIntents carry the whole data map as JSON under "notification_data", so the
         * opened activity and NotificationDismissReceiver get the same payload.
         */
        fun createBuilder(metadata: NotificationMetadata): NotificationCompat.Builder {
            // Pass the channel id on Android O and above
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This id must match the channel registered in setupNotificationChannel, or on
                // Android O and above the notification has no registered channel.
                NotificationCompat.Builder(mContext, "default_channel_id")
            } else {
                NotificationCompat.Builder(mContext)
            }

            // A fixed fallback URL becomes the intent data when the map has no "url" entry.
            val urlData = mData["url"] ?: "https://www.shop.example/"
            val dataJson = JSONObject(mData).toString()
            // Intent opened when the notification is tapped
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                setPackage(mContext.packageName)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(Intent.EXTRA_INTENT, "launched_from_notification_service")
                putExtra("notification_data", dataJson)
                putExtra("launched_from_notification_service", "true")
                data = Uri.parse(urlData)
            }
            // The notification id is used as the request code, so each id gets its own tap
            // PendingIntent. Reusing an id replaces its extras.
            val pendingIntent = PendingIntent.getActivity(
                mContext, metadata.id, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(pendingIntent)


            // Intent for when notification is dismissed
            val dismissIntent = Intent(mContext, NotificationDismissReceiver::class.java).apply {
                action = "com.lornetra.NOTIFICATION_DISMISSED"
                putExtra("notification_data", dataJson)
                putExtra("notification_id", metadata.id)

            }

            // This shares the id request code with the tap intent without clashing, because
            // activity and broadcast PendingIntents are matched separately.
            val dismissPendingIntent = PendingIntent.getBroadcast(
                mContext,
                metadata.id,
                dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            builder.setDeleteIntent(dismissPendingIntent)

            return builder
        }

        fun createNotification(
            builder: NotificationCompat.Builder
        ): android.app.Notification {
            // "i" selects ImageTemplate and "b" selects BasicTemplate; a missing or any other
            // value falls back to NormalTemplate.
            return when (mData["z_t"]) {
                "i" -> ImageTemplate(mContext, builder, mData).build()
                "b" -> BasicTemplate(mContext, builder, mData).build()
                else -> NormalTemplate(mContext, builder, mData).build()
            }
        }

        fun setupNotificationChannel() {
            // Cancel any scheduled repeat notification work
            try {
                // This runs on every non-expired build, so posting any notification stops pending
                // "notification_repeat" unique work.
                WorkManager.getInstance(mContext).cancelUniqueWork("notification_repeat")
            } catch (e: Exception) {
                // Failures while cancelling the repeat work are ignored
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create and register the notification channel
                val channel = NotificationChannel(
                    "default_channel_id", "Default", NotificationManager.IMPORTANCE_HIGH
                )

                val notificationManager = mContext.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }

        }


        /**
         * When the data marks the notification ongoing and its end time is missing or near, this
         * cancels notification metadata.id and returns a handler with a null notification;
         * otherwise it returns null.
         */
        fun handleExpiredNotification(metadata: NotificationMetadata): NotificationHandler? {
            val notificationId = metadata.id
            val endTime = NotificationDataUtils.getLongValue("z_ong_et", mData)


            // An end within the next 10 seconds counts as expired. With now at 1,000,000 ms, an
            // end time of 1,005,000 is at most 1,010,000, so the notification is cancelled.
            if (NotificationDataUtils.isOngoing(mData)
                && (endTime == null || endTime <= System.currentTimeMillis() + 10000)
            ) {
                try {
                    NotificationManagerCompat.from(mContext).cancel(notificationId)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                return NotificationHandler(mContext, null, notificationId)
            }
            return null
        }
    }

    /**
     * Within build, notification is null only on the expired path, and notificationId always
     * equals metadata.id.
     */
    class NotificationHandler(
        val context: Context,
        val notification: android.app.Notification?,
        val notificationId: Int
    )
}

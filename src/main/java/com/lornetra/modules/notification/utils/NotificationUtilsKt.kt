/*
 * Manages the lifetime of sticky (ongoing) notifications and chooses their title and body text.
 * The removal scheduler stamps the builder's extras with a creation time and enqueues a delayed
 * WorkManager job that carries the id and that same time. The cancel function later reads the same
 * extra key to drop a sticky notification that predates a newer order, so the key must match in
 * both places.
 */
@file:JvmName("NotificationUtilsKt")

package com.lornetra.modules.notification.utils

import android.content.Context
import android.os.Bundle
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.lornetra.modules.notification.model.NotificationMetadata
import java.util.concurrent.TimeUnit

fun cancelOutdatedNotification(
    context: ReactApplicationContext,
    data: ReadableMap,
    category: String
) {

    // Only PROMO_CASH_ONGOING payloads cancel anything. A missing or non-numeric orderPlaceTime
    // returns early, and any exception is ignored.
    if (category != "PROMO_CASH_ONGOING") return

    try {
        val orderPlaceTime = data.getString("orderPlaceTime")?.toLongOrNull() ?: return

        val notificationManagerCompat = NotificationManagerCompat.from(context)

        notificationManagerCompat.activeNotifications
            .firstOrNull { sbn ->
                val creationTime =
                    sbn.notification.extras.getLong("sticky_notification_creation_time")
                // getLong gives 0 when the extra is absent, so unstamped notifications never
                // match. With a creation time of 1000 and an orderPlaceTime of 1500, the
                // notification is cancelled; only the first match is removed.
                creationTime > 0L && orderPlaceTime > creationTime
            }
            ?.let { notificationManagerCompat.cancel(it.id) }

    } catch (_: Exception) {
    }
}

fun parseTitleAndBody(data: Map<String, Any?>): Pair<CharSequence?, CharSequence?> {
    val z_ti: String? = data["z_ti"] as String?
    val z_b: String? = data["z_b"] as String?
    val cds_title: String? = data["cds_title"] as String?
    val cds_body: String? = data["cds_body"] as String?

    val firstNonEmptyTitle: CharSequence? = when {
        // Non-empty z_ti and z_b win and are rendered from HTML. Otherwise cds_title and cds_body
        // are returned as plain text, and they may be null.
        !z_ti.isNullOrEmpty() -> Html.fromHtml(z_ti, Html.FROM_HTML_MODE_LEGACY)
        else -> cds_title
    }

    val firstNonEmptyBody: CharSequence? = when {
        !z_b.isNullOrEmpty() -> Html.fromHtml(z_b, Html.FROM_HTML_MODE_LEGACY)
        else -> cds_body
    }

    return Pair(firstNonEmptyTitle, firstNonEmptyBody)
}

fun NotificationCompat.Builder.scheduleStickyNotificationRemoval(
    context: Context,
    metadata: NotificationMetadata
) {

    val endTime = metadata.endTime
    if (!metadata.isOngoing || endTime == null) {
        setAutoCancel(true)
        return
    }

    // The same timestamp goes into both the extras and the worker data, which ties the job to this
    // notification instance.
    val creationTime = System.currentTimeMillis()

    val notificationExtras = Bundle().apply {
        putLong("sticky_notification_creation_time", creationTime)
    }
    setAutoCancel(false)
            .setOngoing(true)
            .setExtras(notificationExtras)

    val delayMillis = endTime - System.currentTimeMillis()
    // If the end time has already passed, the notification becomes dismissible and non-ongoing,
    // and no job is queued. For an end time 60 s ahead, the delay is about 60000 ms.
    if (delayMillis < 0) {
        setAutoCancel(true).setOngoing(false)
        return
    }

    val workerData = Data.Builder()
        .putInt("notification_id", metadata.id)
        .putLong("time_of_creation", creationTime)
        .build()

    val removalWorkRequest =
        OneTimeWorkRequestBuilder<NotificationRemovalWorker>()
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .setInputData(workerData)
            .addTag("notification_removal")
            .addTag("notification_${metadata.id}")
            .build()

    WorkManager.getInstance(context).enqueue(removalWorkRequest)
}

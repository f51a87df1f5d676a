/*
 * Helpers for filling a notification: one picks the title and body from the payload, the other
 * makes a notification sticky until its end time. applyStickyNotification stamps the creation time
 * into the extras and schedules NotificationRemovalWorker with that same time. The worker then
 * cancels only a notification whose extras still carry that time.
 */
@file:JvmName("NotificationUtilsKt")

package com.rendatra.notification.utils

import android.content.Context
import android.os.Bundle
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.rendatra.notification.model.NotificationMetadata
import java.util.concurrent.TimeUnit

/**
 * z_ti and z_b take precedence and are rendered as HTML. If one is empty or missing, cds_title or
 * cds_body is returned as plain text, possibly null.
 */
fun extractTitleAndBody(data: Map<String, Any?>): Pair<CharSequence?, CharSequence?> {

    val zTitle = data["z_ti"] as String?
    val zBody = data["z_b"] as String?
    val cdsTitle = data["cds_title"] as String?
    val cdsBody = data["cds_body"] as String?

    val title = if (!zTitle.isNullOrEmpty()) {
        Html.fromHtml(zTitle, Html.FROM_HTML_MODE_LEGACY)
    } else {
        cdsTitle
    }

    val body = if (!zBody.isNullOrEmpty()) {
        Html.fromHtml(zBody, Html.FROM_HTML_MODE_LEGACY)
    } else {
        cdsBody
    }

    return title to body
}

fun NotificationCompat.Builder.applyStickyNotification(
    context: Context,
    metadata: NotificationMetadata
) {

    // A notification that is not ongoing simply dismisses itself when tapped.
    if (!metadata.isOngoing) {
        setAutoCancel(true)
        return
    }

    val ongoingEndTime = metadata.endTime
    // An ongoing payload without an end time is not made ongoing; it only gets auto-cancel in the
    // else branch.
    if (ongoingEndTime != null) {
        // The same timestamp goes into the extras and the worker data, which is how the removal
        // worker recognises this exact posting.
        val notificationCreationTime = System.currentTimeMillis()

        val extras = Bundle().apply {
            putLong("sticky_notification_creation_time", notificationCreationTime)
        }
        setOngoing(true)
        setAutoCancel(false)
        setExtras(extras)

        // Uses a second clock read taken slightly later than the first. An end time 10000 ms ahead
        // gives a delay of about 10000 ms.
        val durationInMillis = ongoingEndTime - System.currentTimeMillis()
        // When the end time has already passed, the notification is made auto-cancelling again and
        // no removal is scheduled.
        if (durationInMillis < 0L) {
            setOngoing(false)
            setAutoCancel(true)
            return
        }

        val workData = Data.Builder()
            .putInt("notification_id", metadata.id)
            .putLong("time_of_creation", notificationCreationTime)
            .build()

        val removalWorkRequest = OneTimeWorkRequest.Builder(NotificationRemovalWorker::class.java)
            .setInitialDelay(durationInMillis, TimeUnit.MILLISECONDS)
            .setInputData(workData)
            .addTag("notification_removal")
            .addTag("notification_${metadata.id}")
            .build()

        WorkManager.getInstance(context).enqueue(removalWorkRequest)
    } else {
        setAutoCancel(true)
    }
}

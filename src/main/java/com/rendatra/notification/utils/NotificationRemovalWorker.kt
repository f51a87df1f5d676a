/*
 * Background job that cancels a sticky notification when its end time arrives;
 * applyStickyNotification schedules it. It cancels only if an active notification has both the
 * given id and the matching creation time in its extras, so a newer notification posted under the
 * same id is left alone. Missing input or any exception makes the job report failure.
 */
package com.rendatra.notification.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

class NotificationRemovalWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result = try {
        val notificationId = inputData.getInt("notification_id", -1)
        val timeOfCreation = inputData.getLong("time_of_creation", -1L)

        // -1 is the default returned for an absent key, so if either value is missing the job
        // fails.
        if (notificationId == -1 || timeOfCreation == -1L) {
            Result.failure()
        } else {
            val applicationContext = applicationContext
            val notificationManager = NotificationManagerCompat.from(applicationContext)

            // activeNotifications lists only this app's notifications that are currently shown.
            val activeNotifications = notificationManager.activeNotifications
            val notificationToRemove = activeNotifications.find { sbn ->
                sbn.id == notificationId &&
                sbn.notification.extras.getLong("sticky_notification_creation_time") == timeOfCreation
            }

            if (notificationToRemove != null) {
                notificationManager.cancel(notificationId)
            }

            Result.success()
        }
    } catch (ignored: Exception) {
        Result.failure()
    }
}

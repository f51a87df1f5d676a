/*
 * Background job that cancels one notification, named by id and creation time in its input data.
 * It acts only while that exact notification is still showing. It fails on missing input or any
 * exception, and succeeds otherwise, even when nothing matched.
 */
package com.lornetra.modules.notification.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

class NotificationRemovalWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    
    override fun doWork(): Result {
        return try {
            val notificationId = inputData.getInt(
                "notification_id", -1
            )
            val creationTime = inputData.getLong(
                "time_of_creation", -1L
            )
            
            // -1 is the default for an absent key, so a missing id or time fails the job.
            if (notificationId == -1 || creationTime == -1L) {
                return Result.failure()
            }
            
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            
            // Only cancel if it's still present with that creation_time
            val matchingActive = notificationManager.activeNotifications
                ?.firstOrNull { sbn ->
                    sbn.notification.extras.getLong(
                        "sticky_notification_creation_time",
                        0L
                    ) == creationTime && sbn.id == notificationId
                }
            
            // Matching the creation time stored in the notification's extras keeps a newer
            // notification posted under the same id from being cancelled.
            if (matchingActive != null) {
                notificationManager.cancel(notificationId)
            }
            
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}

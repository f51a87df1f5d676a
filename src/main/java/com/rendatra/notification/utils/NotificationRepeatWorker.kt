/*
 * Runs after the repeat delay. It rebuilds the payload from JSON, stops with success if the
 * ongoing end time has passed, decrements the remaining repeat count, marks the payload as
 * repeated, and posts a fresh notification through NotificationTemplateFactory. Nothing here
 * enqueues a further repeat; the decremented count only goes into the data handed to the factory.
 */
package com.rendatra.notification.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.rendatra.notification.factory.NotificationTemplateFactory

class NotificationRepeatWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            val notificationDataString = inputData.getString("notification_data")
            if (notificationDataString.isNullOrEmpty()) return Result.failure()
            val notificationData = LinkedHashMap(JsonUtils.jsonToMap(notificationDataString))

            NotificationDataUtils.getLongValueForKey("z_ong_et", notificationData)?.let { endTime ->
                if (System.currentTimeMillis() >= endTime) return Result.success()
            }

            // An absent or unparseable count becomes 0, so the written count is -1. For example,
            // "2" becomes "1".
            val remainingTimes = when (val v = notificationData["z_r_t"]) {
                is String -> v.toIntOrNull() ?: 0
                is Number -> v.toInt()
                else -> 0
            }
            val newRemainingTimes = remainingTimes - 1

            notificationData["z_r_t"] = newRemainingTimes.toString()
            notificationData["_isRepeated"] = "true"

            // Every value is converted to a string, and a null value becomes the text "null".
            val factoryInstance = NotificationTemplateFactory.Builder()
                .context(applicationContext)
                .data(notificationData.mapValues { it.value.toString() })
                .build()

            // The notification is posted only when the factory produced both a context and a
            // notification; otherwise the job still reports success.
            factoryInstance.context?.let { ctx ->
                factoryInstance.notification?.let { notif ->
                    NotificationManagerCompat.from(ctx).notify(factoryInstance.notificationId, notif)
                }
            }

            Result.success()

        } catch (ignored: Exception) {
            Result.failure()
        }
    }
}

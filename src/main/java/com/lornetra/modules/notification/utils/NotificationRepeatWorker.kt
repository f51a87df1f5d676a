package com.lornetra.modules.notification.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lornetra.modules.notification.factory.NotificationTemplateFactory
import com.lornetra.modules.utils.JsonUtils

class NotificationRepeatWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    
    override fun doWork(): Result {
        return try {
            // Get the original notification data from input
            val notificationDataJson = inputData.getString("notification_data")
                ?.takeIf { it.isNotEmpty() } ?: return Result.failure()
            
            // Parse the data back to HashMap
            val notificationData = JsonUtils.parseMap(notificationDataJson).toMutableMap()
            
            // Check if ongoing has ended before showing the repeated notification
            val ongoingEndTime = NotificationDataUtils.getLongValue("z_ong_et", notificationData)
            // Checked again at run time because the end time may have passed during the scheduled
            // delay.
            if (ongoingEndTime != null && System.currentTimeMillis() >= ongoingEndTime) {
                // Ongoing has ended, don't show the notification and don't reschedule
                return Result.success()
            }
            
            // Decrease repeat times
            val currentRepeatTimes = NotificationDataUtils.getRepeatTimes(HashMap(notificationData)) ?: 0
            // A missing or unparsable count becomes -1 here.
            val newRepeatTimes = currentRepeatTimes - 1
            // Stored as a string so the decremented count survives the string-only data handed to
            // the factory.
            notificationData["z_r_t"] = newRepeatTimes.toString()
            // Mark as repeated
            notificationData["_isRepeated"] = "true"
            
            // Show the notification again using the factory
            val notificationHandler = NotificationTemplateFactory.Builder().apply {
                mContext = applicationContext
                mData = notificationData.mapValues { (_, v) -> v.toString() }
            }.build()
            
            // Shown only if the factory produced both a context and a notification; otherwise the
            // work still reports success.
            notificationHandler.context?.let { ctx ->
                notificationHandler.notification?.let { notification ->
                    val manager = NotificationManagerCompat.from(ctx)
                    manager.notify(notificationHandler.notificationId, notification)
                }
            }
            
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}

/*
 * Decides whether an ongoing notification should be shown again. If so, it queues a one-time
 * NotificationRepeatWorker after the given delay. scheduleRepeat reads the delay, repeat count and
 * ongoing fields from a copy of the data. scheduleNextRepeat serialises the whole map to JSON for
 * the worker, which decrements z_r_t itself. Exceptions are swallowed.
 */
package com.lornetra.modules.notification.utils

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.lornetra.Utils
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object NotificationRepeatUtils {
    
    fun scheduleRepeat(context: Context, originalData: HashMap<String, Any?>) {
        try {
            val dataCopy = LinkedHashMap(originalData)
            
            // Check if we have the required data for scheduling
            val currentRepeatDelay = NotificationDataUtils.getLongValue("z_r_d", dataCopy) ?: return
            val repeatTimes = NotificationDataUtils.getRepeatTimes(HashMap(dataCopy))
            // Scheduling needs a count of at most 2, a delay of at least 7,200,000 ms (two hours)
            // and the ongoing flag. z_r_t "2", z_r_d "7200000" and z_ong "true" pass, while a
            // delay of 3600000 does not. A missing z_r_d has already returned.
            val repeatTimeLimit = 2
            val repeatDelayLimit = 7200000L
            
            // Check conditions: repeat_times != null, repeat_times <= limit, repeat_delay >= limit, and ongoing
            if (repeatTimes != null && 
                repeatTimes <= repeatTimeLimit && 
                currentRepeatDelay >= repeatDelayLimit &&
                NotificationDataUtils.isOngoing(dataCopy)) {
                
                // Check if ongoing has ended (if z_ong_et is present, check if we should continue)
                val ongoingEndTime = NotificationDataUtils.getLongValue("z_ong_et", dataCopy)
                // No z_ong_et means no end time. Otherwise the end must still lie in the future.
                val shouldSchedule = ongoingEndTime == null || System.currentTimeMillis() < ongoingEndTime
                
                // A count of 0 or less ends the chain.
                if (shouldSchedule && repeatTimes > 0) {
                    scheduleNextRepeat(context, dataCopy, currentRepeatDelay, repeatTimes)
                }
            }
        } catch (e: Exception) {
            // Handle any exceptions gracefully
        }
    }
    
    private fun scheduleNextRepeat(
        context: Context,
        data: Map<String, Any?>,
        delay: Long,
        repeatTimesLeft: Int
    ) {
        try {
            val dataJson = Utils.getGson().toJson(data)
            val repeatData = workDataOf(
                "notification_data" to dataJson,
                "repeat_delay" to delay,
                "repeat_times" to repeatTimesLeft
            )
            
            // Without communication_id, the name uses "unknown". The timestamp suffix makes each
            // tag distinct, and plain enqueue never replaces earlier repeat jobs.
            val notificationId = data["communication_id"]?.toString() ?: "unknown"
            val uniqueWorkName = "notification_repeat_${notificationId}_${System.currentTimeMillis()}"
            
            val repeatWork = OneTimeWorkRequestBuilder<NotificationRepeatWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(repeatData)
                .addTag("notification_repeat")
                .addTag(uniqueWorkName)
                .build()
            
            WorkManager.getInstance(context).enqueue(repeatWork)
        } catch (e: Exception) {
            // Handle any exceptions gracefully
        }
    }
}

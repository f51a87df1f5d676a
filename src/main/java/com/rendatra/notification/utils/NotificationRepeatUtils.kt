/*
 * Enqueues a one-time WorkManager job that reposts a notification after its repeat delay, passing
 * the whole payload as JSON to NotificationRepeatWorker. Each call builds a new request with a
 * time-stamped tag, so repeated calls are not merged. Any failure is swallowed silently.
 */
package com.rendatra.notification.utils

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

object NotificationRepeatUtils {
    fun scheduleRepeat(context: Context, originalData: HashMap<String, Any?>) {
        try {
            // A copy is used so the caller's map is not touched; Gson serialises this copy.
            val data = LinkedHashMap(originalData)

            val delayMillis = NotificationDataUtils.getLongValueForKey("z_r_d", data) ?: return
            val repeatTimes = NotificationDataUtils.getRepeatTimes(data) ?: return

            if (!NotificationDataUtils.isOngoing(data)) return

            NotificationDataUtils.getLongValueForKey("z_ong_et", data)?.let { endTime ->
                if (System.currentTimeMillis() >= endTime) return
            }

            val maxRepeatTimes = "2".toInt()
            val minDelay = "7200000".toLong()

            // At most 2 remaining repeats and a delay of at least 7200000 ms are accepted. For
            // example, z_r_t 3 or z_r_d 3600000 returns without scheduling.
            if (repeatTimes > maxRepeatTimes || delayMillis < minDelay) return

            if (repeatTimes <= 0) return

            val dataString = Gson().toJson(data)

            // repeat_delay and repeat_times are stored too, but the worker reads the count back
            // from the JSON payload.
            val workData = Data.Builder()
                .putString("notification_data", dataString)
                .putLong("repeat_delay", delayMillis)
                .putInt("repeat_times", repeatTimes)
                .build()

            val communicationId = data["communication_id"]?.toString() ?: "unknown"
            // Combines the communication id, or "unknown", with the current time, so each request
            // gets its own tag.
            val uniqueWorkName = "notification_repeat_${communicationId}_${System.currentTimeMillis()}"

            val workRequest = OneTimeWorkRequest.Builder(NotificationRepeatWorker::class.java)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setInputData(workData)
                .addTag("notification_repeat")
                .addTag(uniqueWorkName)
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)

        } catch (ignored: Exception) {
        }
    }

}

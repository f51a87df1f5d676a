/*
 * Handles the broadcast sent when a notification is dismissed. It decodes the JSON payload from
 * the notification_data extra, reports a dismissed status through NotificationService, and then
 * may enqueue a repeat of the same notification. Tracking failures are sent to Sentry without
 * stopping the repeat step. Every other failure is also sent to Sentry and swallowed, so onReceive
 * does not throw.
 */
package com.rendatra.notification.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rendatra.FalconContextContainer
import com.rendatra.notification.utils.JsonUtils
import com.rendatra.notification.utils.NotificationDataUtils
import com.rendatra.notification.utils.NotificationRepeatUtils
import io.sentry.Sentry

class NotificationDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        val action = intent.action
        // Any other action is ignored.
        if (action == "com.lornetra.NOTIFICATION_DISMISSED") {
            try {
                val notificationData = intent.getStringExtra("notification_data")

                if (notificationData.isNullOrEmpty()) return

                val dataMap = JsonUtils.jsonToMap(notificationData)

                try {
                    FalconContextContainer.context = context
                    NotificationService().apply {
                        this.trackStatus("STATUS_DISMISSED", dataMap)
                    }
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }

                // Runs even when tracking failed, because that failure is caught just above.
                scheduleRepeatIfNeeded(context, dataMap)

            } catch (ignored: Exception) {
                Sentry.captureException(ignored)
            }
        }
    }

    /**
     * Checks the repeat preconditions before delegating: both repeat keys are present and
     * parseable, the payload is ongoing, the end time has not been reached, and the count is
     * positive. Example: z_r_t "1", z_r_d "9000000", z_ong "true" and no z_ong_et pass and are
     * handed on.
     */
    private fun scheduleRepeatIfNeeded(context: Context, data: HashMap<String, Any?>) {
        try {

            val hasRepeatDelay = data.containsKey("z_r_d")
            val hasRepeatTimes = data.containsKey("z_r_t")

            // Both keys must exist; a value that later fails to parse also stops the method, at
            // the null check below.
            if (!hasRepeatDelay || !hasRepeatTimes) return

            val repeatTimes = NotificationDataUtils.getRepeatTimes(data)
            val repeatDelay = NotificationDataUtils.getLongValueForKey("z_r_d", data)

            if (repeatTimes == null || repeatDelay == null) return

            if (!NotificationDataUtils.isOngoing(data)) return

            val ongoingEndTime = NotificationDataUtils.getLongValueForKey("z_ong_et", data)
            // The end time is compared with wall-clock milliseconds. A missing or unparseable end
            // time means there is no end.
            if (ongoingEndTime != null && System.currentTimeMillis() >= ongoingEndTime) {
                /* ---------- END OF ONGOING NOTIFICATION ---------- */
                return
            }

            if (repeatTimes <= 0) return

            val isRepeated = data.containsKey("_isRepeated") && data["_isRepeated"] == "true"

            // scheduleRepeat applies its own limits on count and delay, so reaching this call does
            // not mean work gets enqueued.
            NotificationRepeatUtils.scheduleRepeat(context, data)

        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }
}

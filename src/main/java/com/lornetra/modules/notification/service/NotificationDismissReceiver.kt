package com.lornetra.modules.notification.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lornetra.modules.base.ContextProvider
import com.lornetra.modules.notification.utils.NotificationDataUtils
import com.lornetra.modules.notification.utils.NotificationRepeatUtils
import com.lornetra.modules.utils.JsonUtils
import io.sentry.Sentry

/**
 * BroadcastReceiver for notification dismissal events.
 *
 * This receiver:
 * - Listens for notification dismissal (swipe away) events
 * - Sends STATUS_DISMISSED status event
 * - Schedules repeating notifications if configured
 */
class NotificationDismissReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_DISMISSED = "com.lornetra.NOTIFICATION_DISMISSED"

        /**
         * Schedules a repeating notification if the payload asks for one.
         */
        fun scheduleRepeat(context: Context, eventData: HashMap<String, Any?>) {
            try {
                // Both repeat keys must be present. If either is missing, no repeat is scheduled.
                val hasRepeatDelay = eventData.containsKey("z_r_d")
                val hasRepeatTimes = eventData.containsKey("z_r_t")
                if (!hasRepeatDelay || !hasRepeatTimes) return

                val repeatTimes = NotificationDataUtils.getRepeatTimes(eventData)
                val repeatDelayMillis = NotificationDataUtils.getLongValue("z_r_d", eventData)
                // Repeats are scheduled only for ongoing notifications whose count and delay can
                // be read.
                if (repeatTimes == null || repeatDelayMillis == null || !NotificationDataUtils.isOngoing(eventData)) return

                val ongoingEndTime = NotificationDataUtils.getLongValue("z_ong_et", eventData)
                // Once the ongoing end time has passed, no further repeat is scheduled.
                if (ongoingEndTime != null && System.currentTimeMillis() >= ongoingEndTime) return

                // A count of zero or below ends the repeat chain.
                if (repeatTimes <= 0) return

                val isAlreadyARepeatedNotification = eventData.containsKey("_isRepeated") && eventData["_isRepeated"] == "true"

                NotificationRepeatUtils.scheduleRepeat(context, eventData)
            } catch (e: Exception) {
                // Failures are reported rather than thrown, so a dismissal broadcast never crashes
                // the receiver.
                Sentry.captureException(e)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        // Any intent without the dismissal action is ignored.
        if (intent.action != ACTION_DISMISSED) return

        try {
            // Extract notification data from intent
            val notificationDataJson = intent.getStringExtra("notification_data") ?: return
            if (notificationDataJson.isEmpty()) return

            // Parse JSON to Map using JsonUtils
            val eventData = JsonUtils.parseMap(notificationDataJson)

            // Set app context for event logging
            try {
                // The app context is set before the status event so that event logging has a
                // context to use.
                ContextProvider.getInstance().appContext = context

                // Send STATUS_DISMISSED status event - wrap in separate try-catch
                try {
                    NotificationService.sendStatusEvent(
                        status = "STATUS_DISMISSED",
                        eventData = eventData
                    )
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }
            } catch (e: Exception) {
                Sentry.captureException(e)
            }

            // Handle repeat on dismissal - this should always run even if event logging failed
            scheduleRepeat(context, eventData)

        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }
}

/*
 * Handles an incoming Firebase message. It checks whether the app may post notifications, posts
 * the notification that the template factory builds from the message data, and records a status
 * event. handleRemoteMessage is the entry point and ends by calling sendStatusEvent, which the
 * dismissal receiver also calls directly. sendStatusEvent reads tenant, user, device and device
 * metadata from StorageHelper and merges them with the payload's prefixed custom fields. It then
 * hands one comms_status_updates event to LogEventUseCase. Nothing is kept between calls.
 */
package com.lornetra.modules.notification.service

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.reflect.TypeToken
import com.lornetra.Startup.AppLifecycleManager
import com.lornetra.Utils
import com.lornetra.modules.event.domain.LogEventUseCase
import com.lornetra.modules.event.model.entity.Event
import com.lornetra.modules.helper.StorageHelper
import com.lornetra.modules.notification.factory.NotificationTemplateFactory
import com.lornetra.modules.notification.utils.NotificationDataUtils
import com.lornetra.services.ZMessageListenerService
import io.sentry.Sentry

class NotificationService {
    companion object {

        fun handleRemoteMessage(context: ZMessageListenerService, remoteMessage: RemoteMessage) {
            try {
                val data = remoteMessage.data

                // On API 33 and later the POST_NOTIFICATIONS runtime permission decides; below
                // that, the app-level enabled switch does.
                val canPostNotifications: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(
                        context, Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                } else {
                    val notificationManager = context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                    notificationManager.areNotificationsEnabled()
                }

                // Even with permission, a default_channel_id channel set to IMPORTANCE_NONE counts
                // as blocked. A missing channel gives null importance and so is not blocked.
                val isNotificationBlocked: Boolean =
                    if (canPostNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationManager = context.getSystemService(
                            Context.NOTIFICATION_SERVICE
                        ) as NotificationManager
                        notificationManager.getNotificationChannel(
                            "default_channel_id"
                        )?.importance == NotificationManager.IMPORTANCE_NONE
                    } else {
                        false
                    }

                // The status comes from the permission checks alone, so STATUS_DELIVERED is also
                // sent for an empty payload or one with no title or body.
                val eventStatus =
                    if (!canPostNotifications || isNotificationBlocked) "STATUS_USER_COMMUNICATION_PERMISSION_DENIED" else "STATUS_DELIVERED"

                if (canPostNotifications && !isNotificationBlocked && data.isNotEmpty()) {
                    // RemoteMessage data is a String map; orEmpty turns a missing key into an
                    // empty string.
                    val title = data["cds_title"].orEmpty()
                    val body = data["cds_body"].orEmpty()

                    if (title.isNotEmpty() || body.isNotEmpty()) {
                        val hasRepeatDelay =
                            data.containsKey("z_r_d")
                        val hasRepeatTimes =
                            data.containsKey("z_r_t")
                        val isOngoing = NotificationDataUtils.isOngoing(data)

                        // Before an ongoing payload with repeat settings is posted, all work
                        // tagged notification_repeat is cancelled. Failures, such as WorkManager
                        // not being initialised, are ignored, so posting still goes ahead.
                        if (hasRepeatDelay && hasRepeatTimes && isOngoing) {
                            // Cancel the pending repeat work
                            try {
                                WorkManager.getInstance(context)
                                    .cancelAllWorkByTag("notification_repeat")
                            } catch (_: IllegalStateException) {
                            } catch (_: Exception) {
                            }
                        }

                        // The builder needs mContext and mData set before build(); the result
                        // carries the context, the notification and its id.
                        val notificationHandler =
                            NotificationTemplateFactory.Builder().apply {
                                this.mContext = context
                                this.mData = data
                            }.build()
                        // A null context leaves no manager, and notify is then skipped silently.
                        val notificationManager =
                            notificationHandler.context?.let { NotificationManagerCompat.from(it) }
                        val notification = notificationHandler.notification
                        if (notification != null) {
                            // A notification already shown under the same id is replaced.
                            notificationManager?.notify(
                                notificationHandler.notificationId,
                                notification
                            )
                        }
                    }
                }
                // This runs on every path that does not throw, including denied permission. An
                // exception anywhere above goes to Sentry and no status event is sent.
                sendStatusEvent(status = eventStatus, eventData = data)

            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }

        /**
         * Stored values are JSON-encoded and decoded through Gson. A malformed tenant, userId or
         * deviceId throws out of this method, while a malformed deviceMeta falls back to an empty
         * map.
         */
        fun sendStatusEvent(status: String, eventData: Map<String, Any?>) {
            val tenant = StorageHelper.getStoredValue("tenant")?.let {
                Utils.getGson().fromJson<String>(it, object : TypeToken<String>() {}.type)
            }
            val userId = StorageHelper.getStoredValue("userId")?.let {
                Utils.getGson().fromJson<String>(it, object : TypeToken<String>() {}.type)
            }
            val deviceId = StorageHelper.getStoredValue("deviceId")?.let {
                Utils.getGson().fromJson<String>(it, object : TypeToken<String>() {}.type)
            }
            val deviceMeta = StorageHelper.getStoredValue("deviceMeta")?.let {
                try {
                    Utils.getGson().fromJson<Map<String, Any?>>(
                        it, object : TypeToken<Map<String, Any?>>() {}.type
                    )
                } catch (e: Exception) {
                    emptyMap()
                }
            }
            // A null launch state is reported as the fallback text below.
            val appState = AppLifecycleManager.launchState

            // Payload keys starting with comms- lose the prefix, so comms-campaign becomes
            // campaign. deviceMeta entries are put afterwards, so they overwrite any stripped key
            // with the same name.
            val customPayload = buildMap<String, Any?> {
                eventData.forEach { (key, value) ->
                    if (key.startsWith("comms-")) {
                        put(key.removePrefix("comms-"), value as Any)
                    }
                }
                deviceMeta?.forEach { (key, value) ->
                    put(key, value)
                }
            }
            // Missing identifiers get descriptive fallback text. With map +, entries on the right
            // win, so a custom entry named tenant replaces the stored tenant.
            val baseEventData = mapOf(
                "device_id" to (deviceId ?: "device id not found"),
                "user_id" to (userId ?: "user id not found"),
                "tenant" to (tenant ?: "tenant not found"),
                "app_state" to (appState ?: "app state not found")
            ) + customPayload
            // For the same reason, a comms-status payload key becomes status and overrides the
            // status argument.
            val communicationId = eventData["communication_id"]
            val eventDataMap = mapOf(
                "communication_id" to communicationId, "status" to status
            ) + baseEventData

            // filterValues drops null entries; a payload without communication_id therefore sends
            // the event without that key.
            val event = Event(
                eventType = "comms_status_updates",
                data = eventDataMap.filterValues { it != null }
            )
            LogEventUseCase.logEvent(event.eventType, event.data)
        }
    }
}

/*
 * Holds a notification id, an ongoing flag and an optional end time in epoch milliseconds.
 */
package com.rendatra.notification.model

data class NotificationMetadata(
    val id: Int,
    val isOngoing: Boolean,
    val endTime: Long?
)

package com.lornetra.modules.notification.model

/**
 * Metadata extracted from notification data.
 */
data class NotificationMetadata(
    val id: Int,
    val isOngoing: Boolean,
    val endTime: Long?
)

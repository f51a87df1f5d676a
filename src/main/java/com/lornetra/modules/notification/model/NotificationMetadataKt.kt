@file:JvmName("NotificationMetadataKt")

package com.lornetra.modules.notification.model

/**
 * Extracts notification metadata from a notification data map
 */
 fun Map<String, Any?>.toNotificationMetadata(): NotificationMetadata {
    val communicationId = this["z_n_id"] as String?
    val isOngoing = (this["z_ong"] as String?)?.toBoolean() ?: false
    // A missing end time gives null, while a non-numeric one throws NumberFormatException.
    val ongoingEndTime = (this["z_ong_et"] as String?)?.toLong()

    val id = when {
        // Ongoing notifications always use one fixed id
        isOngoing -> -426453834
        // The same communication id always gives the same id, so a new post replaces the earlier
        // notification with that id.
        communicationId != null && communicationId.isNotEmpty() -> communicationId.hashCode()
        else -> System.currentTimeMillis().toInt();
    }

    return NotificationMetadata(
        id = id, isOngoing = isOngoing, endTime = ongoingEndTime
    )
}

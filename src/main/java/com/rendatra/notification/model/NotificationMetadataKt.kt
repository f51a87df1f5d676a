/*
 * Converts a payload map into NotificationMetadata, deriving the notification id from the ongoing
 * flag and z_n_id.
 */
@file:JvmName("NotificationMetadataKt")

package com.rendatra.notification.model

fun Map<String, Any?>.fromMap(): NotificationMetadata {
    val idString = this["z_n_id"] as String?
    val isOngoingString = this["z_ong"] as String?
    val isOngoing = isOngoingString?.toBoolean() ?: false
    // toLong throws on a non-numeric end time, and that exception reaches the caller.
    val endTimeString = this["z_ong_et"] as String?
    val endTime = endTimeString?.toLong()

    /* ---------- NORMALISE ID ---------- */
    val id = when {
        // Every ongoing payload gets the same fixed id, so a new ongoing notification replaces the
        // previous one. Otherwise a missing id falls back to the current time truncated to Int,
        // and a given id is hashed, so equal id strings reuse the same slot.
        isOngoing -> -426453834
        idString.isNullOrEmpty() -> System.currentTimeMillis().toInt()
        else -> idString.hashCode()
    }

    return NotificationMetadata(
        id = id,
        isOngoing = isOngoing,
        endTime = endTime
    )
}

/*
 * fromValue matches case-insensitively, so "Truncated" gives TRUNCATED, and any unknown string
 * falls back to NORMAL.
 */
package com.lornetra.modules.notification.constants

enum class NotificationLayoutMode(val value: String) {
    NORMAL("normal"),
    TRUNCATED("truncated");

    companion object {
        fun fromValue(value: String): NotificationLayoutMode =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NORMAL
    }
}

/*
 * Each constant's value repeats its own name exactly, for example REFRESH_CONFIG.
 */
package com.lornetra.modules.notification.silentPush

enum class ActionType(val value: String) {
    REFRESH_CONFIG("REFRESH_CONFIG"),
    CHECK_PHOENIX_UPDATE("CHECK_PHOENIX_UPDATE")
}

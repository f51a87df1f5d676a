/*
 * Pairs a silent-push handler with an optional cooldown in milliseconds. A null cooldown disables
 * throttling.
 */
package com.lornetra.modules.notification.silentPush

data class ActionMeta(
    val cooldownWindowMs: Long?,
    val handler: (Map<String, Any?>?) -> Unit
)

/*
 * An enum with two constants, EXECUTED and SKIPPED_THROTTLED.
 */
package com.lornetra.modules.notification.silentPush

enum class ActionStatus {
    EXECUTED,
    SKIPPED_THROTTLED
}

/*
 * Declaration order is the comparison order, so inserting a level shifts every level after it.
 */
package com.garvario.horizon.utils

/**
 * Ordered from quietest to most verbose; a message is logged when its level is at or below the
 * logger's level.
 */
enum class LogLevel {
    NONE,
    BASIC,
    BATCH,
    EVENT,
}

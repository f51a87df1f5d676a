/*
 * Lifecycle state stored for each queued event row: pending, in progress or failed.
 */
package com.garvario.horizon.entity

enum class EventStatus {
    PENDING,
    IN_PROGRESS,
    FAILED,
}

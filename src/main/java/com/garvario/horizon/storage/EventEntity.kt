/*
 * Row model for the EventEntity table, plus the adapters SQLDelight needs to map the status and
 * eventType columns between enums and stored strings.
 */
package com.garvario.horizon.storage

import app.cash.sqldelight.ColumnAdapter
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType

data class EventEntity(
    val eventId: String,
    val name: String,
    val properties: String,
    val timestamp: Long,
    val failureCount: Long,
    val status: EventStatus,
    val lastFailureReason: String?,
    val eventType: EventType,
) {
    class Adapter(
        val statusAdapter: ColumnAdapter<EventStatus, String>,
        val eventTypeAdapter: ColumnAdapter<EventType, String>,
    )
}

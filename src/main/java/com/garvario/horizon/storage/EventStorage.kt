/*
 * Storage contract for queued events, keyed by event type: it inserts, fetches or removes batches
 * up to a limit, updates status, records failures with a reason and deletes rows. It also exposes
 * pending and failed counts as flows that consumers can observe.
 */
package com.garvario.horizon.storage

import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType
import kotlinx.coroutines.flow.Flow

internal interface EventStorage {
    suspend fun insertEvent(event: Event, eventId: String)
    suspend fun fetchEvents(eventType: EventType, limit: Int): List<EventEntity>
    suspend fun removeEvents(eventType: EventType, limit: Int): List<EventEntity>
    suspend fun updateStatus(eventIds: List<String>, status: EventStatus)
    suspend fun markEventsFailed(events: List<EventEntity>, reason: String)
    suspend fun deleteEvents(events: List<EventEntity>)
    fun getPendingCount(eventType: EventType): Flow<Long>
    fun getFailedEventCount(eventType: EventType): Flow<Long>
    fun hasFailedEvents(eventType: EventType): Flow<Boolean>
    suspend fun clearEvents()
}

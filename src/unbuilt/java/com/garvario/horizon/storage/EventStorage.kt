package com.garvario.horizon.storage

import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType
import kotlinx.coroutines.flow.Flow

internal interface EventStorage {
    /**
     * eventType is passed as a raw String here, while the other members take the EventType enum.
     */
    suspend fun insertEvent(event: Event, eventType: String)
    suspend fun fetchEvents(eventType: EventType, limit: Int): List<EventEntity>
    suspend fun removeEvents(eventType: EventType, limit: Int)
    suspend fun updateStatus(ids: ArrayList<String>, status: EventStatus)
    suspend fun markEventsFailed(ids: List<String>, reason: String)
    suspend fun deleteEvents(ids: List<String>)
    fun getPendingCount(eventType: EventType): Flow<Long>
    fun getFailedEventCount(eventType: EventType): Flow<Long>
    fun hasFailedEvents(eventType: EventType): Flow<Boolean>
    suspend fun clearEvents()
}

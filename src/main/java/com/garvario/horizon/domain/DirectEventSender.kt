/*
 * Buffers events per event type and sends them in batches through the network client. sendEvent
 * wraps each Event in an EventEntity and adds it from a coroutine. A type's buffer is sent as soon
 * as it holds two entities. Otherwise a 250 ms timer sends whatever is left. The mutex guards both
 * maps, and send results are only logged.
 */
package com.garvario.horizon.domain

import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.network.NetworkClient
import com.garvario.horizon.storage.EventEntity
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.LoggerHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

class DirectEventSender(
    private val networkClient: NetworkClient,
    private val logger: DefaultLogger,
    private val scope: CoroutineScope
) {

    private val mutex = Mutex()
    private val buffers = mutableMapOf<EventType, MutableList<EventEntity>>()  // Per-type buffers
    private val flushJobs = mutableMapOf<EventType, Job>()  // Per-type timers

    private suspend fun addToBuffer(entity: EventEntity) {
        mutex.withLock {
            val type = entity.eventType
            val buffer = buffers.getOrPut(type) { mutableListOf() }
            buffer.add(entity)
            val totalSize = buffers.values.sumOf { it.size }
            logger.log(LogLevel.EVENT) { "DirectEventSender:: buffered event ($type), type buffer size: ${buffer.size}, total buffer size: $totalSize" }
            // With a threshold of two, the first event of a type starts the timer, and the second
            // event sends both right away and cancels that timer.
            if (buffer.size >= 2) {
                flushJobs[type]?.cancel()
                sendBufferedEvents(type)
            } else {
                // Each event below the threshold restarts the type's timer, so the 250 ms count
                // starts from the latest event.
                flushJobs[type]?.cancel()
                flushJobs[type] = scope.launch {
                    delay(250)
                    // The timer takes the mutex again, and it checks for a non-empty buffer
                    // because a send may already have emptied it.
                    mutex.withLock {
                        buffers[type]?.let { if (it.isNotEmpty()) sendBufferedEvents(type) }
                    }
                }
            }
        }
    }

    /**
     * Callers must hold the mutex, because this method reads and changes both maps without locking
     * them.
     */
    private fun sendBufferedEvents(type: EventType) {
        val buffer = buffers[type] ?: return
        // The batch is copied before clearing, so the launched send keeps its entities.
        val batch = buffer.toList()
        buffer.clear()
        flushJobs[type]?.cancel()
        flushJobs.remove(type)
        if (batch.isNotEmpty()) {
            logger.log(LogLevel.BATCH) { "DirectEventSender:: sending batch for $type, size: ${batch.size}" }
            scope.launch {
                val result = networkClient.sendEvents(batch)
                if (result.isSuccess) {
                    logger.log(LogLevel.BATCH) { "DirectEventSender:: $type batch sent successfully, ${LoggerHelper.describeBatch(batch)}" }
                } else {
                    logger.log(LogLevel.BATCH) { "DirectEventSender:: $type batch failed, ${LoggerHelper.describeBatch(batch)}, error: ${result.exceptionOrNull()?.message}" }
                }
            }
        }
        // The buffer was cleared above, so the type's entry is dropped until another event
        // arrives.
        if (buffer.isEmpty()) {
            buffers.remove(type)
        }
    }

    fun flush() {
        scope.launch {
            mutex.withLock {
                // Keys are copied first because sendBufferedEvents removes map entries during the
                // loop.
                buffers.keys.toList().forEach { sendBufferedEvents(it) }
            }
        }
    }

    fun sendEvent(event: Event) {
        logger.log(LogLevel.EVENT) { "DirectEventSender:: queuing event: ${event.name}" }
        val id = UUID.randomUUID().toString()
        val timestamp = Clock.System.now().toEpochMilliseconds()
        val eventEntity = EventEntity(
            id,
            event.name,
            event.properties,
            timestamp,
            0L,
            EventStatus.IN_PROGRESS,
            null,
            event.type
        )
        // Buffering runs in a coroutine, so sendEvent returns without waiting for the mutex.
        scope.launch {
            addToBuffer(eventEntity)
        }
    }
}

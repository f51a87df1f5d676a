/*
 * Takes batches of stored events, marks them IN_PROGRESS, sends them through the network client,
 * and deletes them on success or hands them to failure handling. processBatch selects events with
 * removeEvents and returns a Deferred that runs the send in the injected scope, while
 * processFailedEvents selects with fetchEvents and sends in the caller's coroutine. One mutex
 * covers batch selection plus status update in both paths, and also the delete-and-mark step after
 * a failure. Batch size drops to reducedBatchSize when the failed backlog is large.
 */
package com.garvario.horizon.domain

import com.garvario.horizon.entity.BadRequest
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.network.NetworkClient
import com.garvario.horizon.storage.EventEntity
import com.garvario.horizon.storage.EventStorage
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.LoggerHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EventProcessor(
    private val config: HorizonConfig,
    private val networkClient: NetworkClient,
    private val storage: EventStorage,
    private val logger: DefaultLogger,
    private val scope: CoroutineScope
) {
    /**
     * kotlinx Mutex is not reentrant, so code holding it must not call anything that locks it
     * again; handleFailedEvents is only reached after the selection lock is released.
     */
    private val mutex = Mutex()

    /**
     * Determines the batch size based on the number of failed events
     */
    internal suspend fun getBatchSize(eventType: EventType): Int {
        // Determine Event Count
        val failedEventsInBuffer = storage.getFailedEventCount(eventType).first()
        // Backlogged once more failed events are buffered than fit in 6 regular batches
        val isBackLogged = failedEventsInBuffer > config.batchSize * 6
        // With batchSize 50 the threshold is 300, so 301 failed events switch to reducedBatchSize
        // and exactly 300 keeps 50.
        return if (isBackLogged) config.reducedBatchSize else config.batchSize
    }

    private suspend fun handleFailedEvents(batch: List<EventEntity>, exception: Throwable) {
        // A BadRequest drops the whole batch whatever its failureCount, so those events are never
        // retried.
        if (exception is BadRequest) {
            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: Remove Events, ${LoggerHelper.describeBatch(batch)}" })
            storage.deleteEvents(batch)
        } else {

            // Gives markEventsFailed a non-null reason when the exception has no message.
            val failureReason = exception.message ?: "Unknown error"

            // The two filters are complementary, so each event lands in exactly one list. With
            // maxRetries 3, events with failureCount 2 or more are deleted and those at 0 or 1 are
            // marked failed for another attempt.
            val eventsToRemove = batch.filter { it.failureCount >= config.maxRetries - 1 }
            val eventsToRetry = batch.filter { it.failureCount < config.maxRetries - 1 }

            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: Remove Events, ${LoggerHelper.describeBatch(eventsToRemove)}" })
            logger.log(
                logLevel = LogLevel.BATCH, message = { "EventProcessor:: Mark as failed events, ${LoggerHelper.describeBatch(eventsToRetry)}" }
            )

            // This should be atomic (Sequential preffered)
            mutex.withLock {
                // Both storage calls run under the lock so neither path's batch selection can run
                // between them.
                storage.deleteEvents(eventsToRemove)
                storage.markEventsFailed(eventsToRetry, failureReason)
            }
        }
    }

    suspend fun processBatch(eventType: EventType): Deferred<Boolean> {
        // THis should be sequential and atomic. Hence lock is applied here
        val batch = mutex.withLock {
            val batchSize = getBatchSize(eventType)
            val batch = storage.removeEvents(eventType, batchSize)
            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: Processing Batch, ${LoggerHelper.describeBatch(batch)}" })

            // Skip if no events
            if (batch.isEmpty()) {
                // Returning here leaves withLock and releases the lock; callers still get a
                // Deferred, which yields false.
                return scope.async { false }
            }

            // Status is set under the same lock as selection, so a concurrent call on this
            // processor cannot select and mark again between the two steps.
            storage.updateStatus(
                eventIds = batch.map { it.eventId },
                status = EventStatus.IN_PROGRESS
            )

            batch
        }

        logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: Make NW Request, ${LoggerHelper.describeBatch(batch)}" })
        // The network send runs outside the lock, so several batches can be in flight; the
        // Deferred yields true only when the send succeeded.
        return scope.async {
            val result = networkClient.sendEvents(batch)
            result.onSuccess {
                logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: NW Request Success, ${LoggerHelper.describeBatch(batch)}" })
                storage.deleteEvents(batch)
            }
            result.onFailure {
                logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: NW Request Failure, ${LoggerHelper.describeBatch(batch)}" })
                handleFailedEvents(batch, it)
            }

            result.isSuccess
        }
    }

    /**
     * Suspends through the whole send and returns false both when nothing was selected and when
     * the request failed.
     */
    suspend fun processFailedEvents(eventType: EventType): Boolean {

        // This should be atomic.
        val batch = mutex.withLock {
            val batchSize = getBatchSize(eventType)
            val batch = storage.fetchEvents(eventType, batchSize)
            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: Processing Batch (Retry), ${LoggerHelper.describeBatch(batch)}" })

            // Skip if no events
            if (batch.isEmpty()) {
                return false
            }

            storage.updateStatus(
                eventIds = batch.map { it.eventId },
                status = EventStatus.IN_PROGRESS
            )

            batch
        }

        logger.log(logLevel = LogLevel.BATCH, message =  { "EventProcessor:: Make NW Request (Retry), ${LoggerHelper.describeBatch(batch)}" })
        // Unlike processBatch, this awaits the request inline, after the lock has been released.
        val result = networkClient.sendEvents(batch)
        result.onSuccess {
            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: NW Request (Retry) Success, ${LoggerHelper.describeBatch(batch)}" })
            storage.deleteEvents(batch)
        }
        result.onFailure {
            logger.log(logLevel = LogLevel.BATCH, message = { "EventProcessor:: NW Request (Retry) Failure, ${LoggerHelper.describeBatch(batch)}" })
            handleFailedEvents(batch, it)
        }

        return result.isSuccess
    }
}

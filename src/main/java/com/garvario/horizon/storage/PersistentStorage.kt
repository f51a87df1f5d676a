/*
 * Stores tracked events in a SQLDelight database and exposes them by EventType. Every read and
 * write runs on the IO dispatcher, with reads going through safeRead and writes through safeWrite.
 * The count queries become Flows through observeOne, which queries again whenever the table
 * changes. markEventsFailed and deleteEvents take entities from fetchEvents or removeEvents and
 * use only their ids.
 */
package com.garvario.horizon.storage

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.SqlDriver
import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.storage.shared.createEventDatabase
import com.garvario.horizon.utils.AndroidDispatchersProvider
import com.garvario.horizon.utils.DefaultLogger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

/**
 * SQLite-backed EventStorage. Reads that fail are logged and give an empty result; writes that fail
 * are logged and rethrown, so callers can switch to direct sending.
 */
internal class PersistentStorage(
    private val driver: SqlDriver,
    private val dispatchers: AndroidDispatchersProvider,
    private val logger: DefaultLogger,
) : EventStorage {

    /**
     * Both enum columns need an adapter, so the EventEntity adapter gets one for status and one
     * for event type.
     */
    private val queries = EventDatabase::class.createEventDatabase(
        driver,
        EventEntity.Adapter(statusAdapter = eventStatusAdapter, eventTypeAdapter = eventTypeAdapter),
    ).queries

    /**
     * Returns fallback instead of throwing, so a broken database looks empty: fetchEvents and
     * removeEvents then return an empty list.
     */
    private suspend fun <T> safeRead(fallback: T, block: () -> T): T = withContext(dispatchers.ioDispatcher) {
        try {
            block()
        } catch (e: Exception) {
            logger.logError(e) { PersistentStorageSafeRead3.INSTANCE.invoke().toString() }
            fallback
        }
    }

    private suspend fun safeWrite(block: () -> Unit) = withContext(dispatchers.ioDispatcher) {
        try {
            block()
        } catch (e: Exception) {
            logger.logError(e) { PersistentStorageSafeWrite4.INSTANCE.invoke().toString() }
            // Rethrowing after logging lets the caller see that the insert, update or delete
            // failed.
            throw e
        }
    }

    /**
     * Emits the query's single value now and again after every write to its table.
     */
    private fun <T : Any> Query<T>.observeOne(): Flow<T> = callbackFlow {
        val listener = object : Query.Listener {
            override fun queryResultsChanged() {
                trySend(Unit)
            }
        }
        addListener(listener)
        trySend(Unit)
        // awaitClose keeps the flow open until the collector cancels, then detaches the listener.
        // Downstream, conflate keeps only the newest signal, so any number of changes during one
        // count query lead to just one more query. flowOn then runs executeAsOne on the IO
        // dispatcher.
        awaitClose { removeListener(listener) }
    }.conflate().map { executeAsOne() }.flowOn(dispatchers.ioDispatcher)

    override suspend fun insertEvent(event: Event, eventId: String) = safeWrite {
        // The stored time is wall-clock milliseconds since the epoch at the moment of insert.
        queries.insertEvent(eventId, event.name, event.properties, Clock.System.now().toEpochMilliseconds(), event.type)
    }

    override suspend fun fetchEvents(eventType: EventType, limit: Int): List<EventEntity> = safeRead(emptyList()) {
        queries.getFailedEvents(eventType, limit.toLong()).executeAsList()
    }

    override suspend fun removeEvents(eventType: EventType, limit: Int): List<EventEntity> = safeRead(emptyList()) {
        queries.getEventsByStatus(eventType, limit.toLong()).executeAsList()
    }

    override suspend fun updateStatus(eventIds: List<String>, status: EventStatus) = safeWrite {
        queries.updateEventStatusByIds(status, eventIds)
    }

    override suspend fun markEventsFailed(events: List<EventEntity>, reason: String) = safeWrite {
        queries.incrementFailureCount(reason, ArrayList(events.map { it.eventId }))
    }

    override suspend fun deleteEvents(events: List<EventEntity>) = safeWrite {
        queries.deleteEvent(ArrayList(events.map { it.eventId }))
    }

    override fun getPendingCount(eventType: EventType): Flow<Long> =
        queries.getCountByStatus(eventType, EventStatus.PENDING).observeOne()

    override fun getFailedEventCount(eventType: EventType): Flow<Long> =
        queries.getCountByStatus(eventType, EventStatus.FAILED).observeOne()

    override fun hasFailedEvents(eventType: EventType): Flow<Boolean> =
        PersistentStorageHasFailedEventsFlow(PersistentStorageGetFailedEventCountFlow(getFailedEventCount(eventType)))

    override suspend fun clearEvents() = safeWrite {
        driver.execute(null, "DELETE FROM EventEntity", 0)
        // Raw SQL bypasses the generated queries, so their listeners are not told on their own.
        // Notifying EventEntity makes every observeOne Flow count again; for example, the pending
        // count drops to 0.
        driver.notifyListeners("EventEntity")
    }
}

/*
 * Stores and reads analytics-style event rows in the EventEntity table through a SQLDelight
 * driver. New events are inserted as pending with no failures, read back in limited batches per
 * event type, counted, moved between statuses or marked failed, and deleted by id lists. Each read
 * is a Query object whose listeners are registered under the "EventEntity" table key, and each
 * write calls notifyQueries for that same key so live queries re-run after the change. Status and
 * event type values pass through EventEntityAdapter's column adapters on every bind and read.
 */
package com.garvario.horizon.storage

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType

/**
 * Requires the adapter because status and eventType are stored as encoded strings rather than raw
 * enum values.
 */
class EventDatabaseQueries(
  driver: SqlDriver,
  val EventEntityAdapter: EventEntity.Adapter,
) : TransacterImpl(driver) {
  public fun insertEvent(
    eventId: String,
    name: String,
    properties: String,
    timestamp: Long,
    eventType: EventType,
  ) {
    // The non-null statement identifier lets the driver reuse a prepared statement for this fixed
    // SQL text.
    driver.execute(845_789_595, """
        |INSERT INTO EventEntity(eventId, name, properties, timestamp, failureCount, status, lastFailureReason, eventType)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, eventId)
          bindString(1, name)
          bindString(2, properties)
          bindLong(3, timestamp)
          // Every new row starts with failureCount 0, a null lastFailureReason and PENDING status,
          // so it is eligible for the next getEventsByStatus batch.
          bindLong(4, 0)
          bindString(5, EventEntityAdapter.statusAdapter.encode(EventStatus.PENDING))
          bindString(6, null)
          bindString(7, EventEntityAdapter.eventTypeAdapter.encode(eventType))
        }
    // Emitting "EventEntity" wakes every listener that the query classes below registered under
    // that table key.
    notifyQueries(845_789_595) { emit ->
      emit("EventEntity")
    }
  }

  /**
   * Cursor indexes 0 to 7 follow the column order in the SELECT of GetEventsByStatusQuery; all are
   * asserted non-null except index 6, the failure reason.
   */
  public fun <T : Any> getEventsByStatus(eventType: EventType, limit: Long, mapper: (
    eventId: String,
    name: String,
    properties: String,
    timestamp: Long,
    failureCount: Long,
    status: EventStatus,
    lastFailureReason: String?,
    eventType: EventType,
  ) -> T): Query<T> = GetEventsByStatusQuery(eventType, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      EventEntityAdapter.statusAdapter.decode(cursor.getString(5)!!),
      cursor.getString(6),
      EventEntityAdapter.eventTypeAdapter.decode(cursor.getString(7)!!)
    )
  }

  /**
   * Same query, with each row built directly by the EventEntity constructor.
   */
  public fun getEventsByStatus(eventType: EventType, limit: Long): Query<EventEntity> =
      getEventsByStatus(eventType, limit, ::EventEntity)

  public fun deleteEvent(eventId: ArrayList<String>) {
    // The identifier is null because the SQL text changes with the number of ids, so one cached
    // statement cannot serve every call.
    driver.execute(null, """
        |DELETE FROM EventEntity
        |WHERE eventId IN ${createArguments(eventId.size)}
        """.trimMargin(), eventId.size) {
      // The ids fill placeholders 0 to n-1 in list order, matching the n placeholders from
      // createArguments(n); for example, three ids give "(?, ?, ?)".
      eventId.forEachIndexed { index, eventId_ ->
        bindString(index, eventId_)
      }
    }
    notifyQueries(-172_884_503) { emit ->
      emit("EventEntity")
    }
  }

  public fun getCountByStatus(eventType: EventType, status: EventStatus): Query<Long> =
      GetCountByStatusQuery(eventType, status) { cursor ->
    cursor.getLong(0)!!
  }

  public fun <T : Any> getFailedEvents(eventType: EventType, limit: Long, mapper: (
    eventId: String,
    name: String,
    properties: String,
    timestamp: Long,
    failureCount: Long,
    status: EventStatus,
    lastFailureReason: String?,
    eventType: EventType,
  ) -> T): Query<T> = GetFailedEventsQuery(eventType, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      EventEntityAdapter.statusAdapter.decode(cursor.getString(5)!!),
      cursor.getString(6),
      EventEntityAdapter.eventTypeAdapter.decode(cursor.getString(7)!!)
    )
  }

  public fun getFailedEvents(eventType: EventType, limit: Long): Query<EventEntity> =
      getFailedEvents(eventType, limit, ::EventEntity)

  /**
   * Marks every listed row FAILED, adds one to its failure count and records one shared reason for
   * all of them.
   */
  public fun incrementFailureCount(lastFailureReason: String?, eventId: ArrayList<String>) {
    driver.execute(null, """
        |UPDATE EventEntity
        |SET
        |  failureCount = failureCount + 1,
        |  status = 'FAILED',
        |  lastFailureReason = ?
        |WHERE eventId IN ${createArguments(eventId.size)}
        """.trimMargin(), eventId.size + 1) {
          // The reason takes placeholder 0, so the ids shift up by one; two ids bind at 1 and 2,
          // giving three parameters in total.
          bindString(0, lastFailureReason)
          eventId.forEachIndexed { index, eventId_ ->
            bindString(index + 1, eventId_)
          }
        }
    notifyQueries(-1_458_506_642) { emit ->
      emit("EventEntity")
    }
  }

  /**
   * Any Collection works here; ids bind from index 1 after the encoded status at index 0.
   */
  public fun updateEventStatusByIds(newStatus: EventStatus, eventId: Collection<String>) {
    driver.execute(null, """
        |UPDATE EventEntity
        |SET status = ?
        |WHERE eventId IN ${createArguments(eventId.size)}
        """.trimMargin(), eventId.size + 1) {
          bindString(0, EventEntityAdapter.statusAdapter.encode(newStatus))
          eventId.forEachIndexed { index, eventId_ ->
            bindString(index + 1, eventId_)
          }
        }
    notifyQueries(87_903_108) { emit ->
      emit("EventEntity")
    }
  }

  /**
   * Keeps its bind values so the same statement can be executed again whenever a table
   * notification arrives.
   */
  private inner class GetEventsByStatusQuery<out T : Any>(
    public val eventType: EventType,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventEntity", listener = listener)
    }

    /**
     * Returns up to limit PENDING rows of one type; with no ORDER BY, the database decides which
     * rows fill the batch.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(184_282_898, """
    |SELECT EventEntity.eventId, EventEntity.name, EventEntity.properties, EventEntity.timestamp, EventEntity.failureCount, EventEntity.status, EventEntity.lastFailureReason, EventEntity.eventType FROM EventEntity
    |WHERE eventType = ? AND status = 'PENDING'
    |LIMIT ?
    """.trimMargin(), mapper, 2) {
      bindString(0, EventEntityAdapter.eventTypeAdapter.encode(eventType))
      bindLong(1, limit)
    }

    override fun toString(): String = "EventDatabase.sq:getEventsByStatus"
  }

  /**
   * Yields one row with one column, which the mapper reads at index 0.
   */
  private inner class GetCountByStatusQuery<out T : Any>(
    public val eventType: EventType,
    public val status: EventStatus,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_044_612_008, """
    |SELECT COUNT(*) FROM EventEntity
    |WHERE eventType = ? AND status = ?
    """.trimMargin(), mapper, 2) {
      bindString(0, EventEntityAdapter.eventTypeAdapter.encode(eventType))
      bindString(1, EventEntityAdapter.statusAdapter.encode(status))
    }

    override fun toString(): String = "EventDatabase.sq:getCountByStatus"
  }

  private inner class GetFailedEventsQuery<out T : Any>(
    public val eventType: EventType,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventEntity", listener = listener)
    }

    /**
     * Sorts by fewest failures first, then oldest; rows (1, t=50), (0, t=90) and (1, t=10) come
     * back as (0, t=90), (1, t=10), (1, t=50) before limit trims them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_014_666_086, """
    |SELECT EventEntity.eventId, EventEntity.name, EventEntity.properties, EventEntity.timestamp, EventEntity.failureCount, EventEntity.status, EventEntity.lastFailureReason, EventEntity.eventType FROM EventEntity
    |WHERE eventType = ? AND status = 'FAILED'
    |ORDER BY failureCount, timestamp ASC
    |LIMIT ?
    """.trimMargin(), mapper, 2) {
      bindString(0, EventEntityAdapter.eventTypeAdapter.encode(eventType))
      bindLong(1, limit)
    }

    override fun toString(): String = "EventDatabase.sq:getFailedEvents"
  }
}

/*
 * Factory extension on the EventDatabase class reference, so callers write
 * EventDatabase::class.createEventDatabase(driver, adapter) and receive the internal
 * implementation.
 */
package com.garvario.horizon.storage.shared

import app.cash.sqldelight.db.SqlDriver
import com.garvario.horizon.storage.EventDatabase
import com.garvario.horizon.storage.EventEntity
import kotlin.reflect.KClass

internal fun KClass<EventDatabase>.createEventDatabase(
    driver: SqlDriver,
    EventEntityAdapter: EventEntity.Adapter,
): EventDatabase = EventDatabaseImpl(driver, EventEntityAdapter)

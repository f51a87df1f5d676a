/*
 * Binds a SqlDriver and row adapters into the EventDatabase and defines its schema. create builds
 * the version-2 EventEntity table directly, while migrate upgrades older databases step by step,
 * running caller-supplied AfterVersion callbacks between the steps.
 */
package com.garvario.horizon.storage.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garvario.horizon.storage.EventDatabase
import com.garvario.horizon.storage.EventDatabaseQueries
import com.garvario.horizon.storage.EventEntity

internal class EventDatabaseImpl(
    driver: SqlDriver,
    EventEntityAdapter: EventEntity.Adapter,
) : TransacterImpl(driver), EventDatabase {
    override val queries: EventDatabaseQueries = EventDatabaseQueries(driver, EventEntityAdapter)

    internal object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Must match the highest step handled in migrateInternal; a fresh database is created
        // directly at this version.
        override val version: Long = 2

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(null, """
          |CREATE TABLE EventEntity (
          |    eventId TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    properties TEXT NOT NULL,
          |    timestamp INTEGER NOT NULL,
          |    failureCount INTEGER NOT NULL,
          |    status TEXT NOT NULL,
          |    lastFailureReason TEXT,
          |    eventType TEXT NOT NULL DEFAULT 'EVENTS_V1'
          |)
          """.trimMargin(), 0)
            return QueryResult.Unit
        }

        private fun migrateInternal(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
        ): QueryResult.Value<Unit> {
            // Only the step that crosses from version 1 to 2 adds the column, so a call starting
            // at 2 or later does nothing; existing rows take the default type.
            if (oldVersion <= 1 && newVersion > 1) {
                driver.execute(null, "ALTER TABLE EventEntity ADD COLUMN eventType TEXT NOT NULL DEFAULT \"EVENTS_V1\"", 0)
            }
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> {
            // Example: old 1, new 2, one callback after 1: migrateInternal(1, 2) adds the column,
            // the callback runs, lastVersion becomes 2, and the final step is skipped.
            var lastVersion = oldVersion

            // Run the migration steps in order, invoking each callback after its version is reached
            callbacks.filter { it.afterVersion in oldVersion until newVersion }
                .sortedBy { it.afterVersion }
                .forEach { callback ->
                    migrateInternal(driver, lastVersion, callback.afterVersion + 1)
                    callback.block(driver)
                    lastVersion = callback.afterVersion + 1
                }

            // Covers the versions after the last callback, or the whole range when no callback
            // falls inside it.
            if (lastVersion < newVersion) {
                migrateInternal(driver, lastVersion, newVersion)
            }
            return QueryResult.Unit
        }
    }
}

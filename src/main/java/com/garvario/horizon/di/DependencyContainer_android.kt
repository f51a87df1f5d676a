/*
 * Opens the Android SQLite database file events.db through the app context, using the generated
 * event database schema to create it.
 */
package com.garvario.horizon.di

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.garvario.horizon.storage.shared.EventDatabaseImpl
import com.garvario.horizon.utils.PlatformContext

internal fun provideSqlDriver(
    platformContext: PlatformContext,
): SqlDriver {
    return AndroidSqliteDriver(
        schema = EventDatabaseImpl.Schema,
        context = platformContext.context,
        name = "events.db",
    )
}

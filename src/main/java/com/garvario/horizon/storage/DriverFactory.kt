package com.garvario.horizon.storage

import app.cash.sqldelight.db.SqlDriver

/**
 * Driver Factory for creating the Database Driver
 */
internal interface DriverFactory {
    /**
     * Suspends so that platform implementations may open or prepare the database off the calling
     * thread before returning the driver.
     */
    suspend fun createDriver(): SqlDriver
}

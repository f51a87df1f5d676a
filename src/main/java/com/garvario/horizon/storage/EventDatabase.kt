/*
 * Database contract exposing generated event queries alongside SQLDelight transaction support.
 */
package com.garvario.horizon.storage

import app.cash.sqldelight.Transacter

interface EventDatabase : Transacter {
    val queries: EventDatabaseQueries

    companion object
}

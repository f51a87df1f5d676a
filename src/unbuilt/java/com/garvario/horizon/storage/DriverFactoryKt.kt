package com.garvario.horizon.storage

/**
 * Creates a new instance of the Event Database
 */
internal expect suspend fun createEventDatabase(): EventDatabase

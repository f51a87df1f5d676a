/*
 * Contract for sending a batch of events as a Result and setting request headers from JSON.
 */
package com.garvario.horizon.network

import com.garvario.horizon.storage.EventEntity

import kotlinx.serialization.json.JsonObject

interface NetworkClient {
      suspend fun sendEvents(events: List<EventEntity>): Result<Unit>

    fun setHeaders(headers: JsonObject)
}

/*
 * Serializable event record pairing a type string, sent as event_type, with arbitrary JSON data.
 */
package com.garvario.horizon.entity.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class EventData(
    @SerialName("event_type")
    val eventType: String,
    val data: JsonElement
)

/*
 * Serializable wrapper that sends a list of EventData under the events key.
 */
package com.garvario.horizon.entity.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventRequestBody(
    val events: List<EventData>
)

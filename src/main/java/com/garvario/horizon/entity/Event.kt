package com.garvario.horizon.entity

/**
 * One tracked event: properties is the event body as JSON text.
 */
data class Event(
    val name: String,
    val properties: String,
    val type: EventType,
)

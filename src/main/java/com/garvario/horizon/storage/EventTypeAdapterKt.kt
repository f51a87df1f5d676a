/*
 * Column adapters that store EventType and EventStatus as their enum constant names, so table text
 * round-trips through name and valueOf.
 */
package com.garvario.horizon.storage

import app.cash.sqldelight.ColumnAdapter
import com.garvario.horizon.entity.EventStatus
import com.garvario.horizon.entity.EventType

// SQLDelight custom adapter for EventType enum
val eventTypeAdapter = object : ColumnAdapter<EventType, String> {
    override fun encode(value: EventType): String = value.name
    // valueOf throws IllegalArgumentException for text that matches no constant, so every stored
    // name must remain a declared constant.
    override fun decode(databaseValue: String): EventType = EventType.valueOf(databaseValue)
}

// SQLDelight custom adapter for EventStatus enum
val eventStatusAdapter = object : ColumnAdapter<EventStatus, String> {
    override fun encode(value: EventStatus): String = value.name
    override fun decode(databaseValue: String): EventStatus = EventStatus.valueOf(databaseValue)
}

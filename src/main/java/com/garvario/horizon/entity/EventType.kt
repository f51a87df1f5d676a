/*
 * Event format version, stored on each row and used as the key for per-type endpoints.
 */
package com.garvario.horizon.entity

enum class EventType {
    EVENTS_V1,
    EVENTS_V2,
}

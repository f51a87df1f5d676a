/*
 * Formats a batch of stored events into one log line with its size and event IDs.
 */
package com.garvario.horizon.utils

import com.garvario.horizon.storage.EventEntity

class LoggerHelper {
    companion object {
        fun describeBatch(eventList: List<EventEntity>): String {
            return "Batch size=${eventList.size}, Event Id list=${eventList.map { it.eventId }}"
        }
    }
}

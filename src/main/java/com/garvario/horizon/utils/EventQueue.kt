/*
 * Holds up to 1000 events in a mutex-guarded list that coroutines fill one at a time and drain as
 * one batch. When full, the oldest event is evicted, so the newest 1000 survive.
 */
package com.garvario.horizon.utils

import com.garvario.horizon.entity.Event
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventQueue {
    private val events: MutableList<Event> = mutableListOf()
    private val mutex = Mutex()
    private val capacity = 1000

    suspend fun enqueue(message: Event): Boolean {
        mutex.withLock {
            if (events.size < capacity) {
                events.add(message)
            } else {
                // Full: drop the oldest event to make room
                events.removeFirst()
                events.add(message)
            }
        }
        return true
    }

    suspend fun clear() {
        mutex.withLock {
            events.clear()
        }
    }

    suspend fun dequeueAll(): List<Event> {
        mutex.withLock {
            // Copying and clearing under one lock means no event added meanwhile is lost or
            // returned twice.
            val copy = events.toList()
            events.clear()
            return copy
        }
    }
}

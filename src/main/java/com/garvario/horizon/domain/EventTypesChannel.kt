/*
 * Keeps one unbounded channel per EventType, so send never waits for capacity. collect starts one
 * collector per channel inside coroutineScope, so it suspends until every channel closes or it is
 * cancelled. Types are handled concurrently, and each type's signals arrive in order.
 * consumeAsFlow allows only one collection, so collect can run once.
 */
package com.garvario.horizon.domain

import com.garvario.horizon.entity.EventType
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.LogLevel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

class EventTypesChannel(private val logger: DefaultLogger) {
    private val channels: MutableMap<EventType, Channel<EventType>> = mutableMapOf()

    init {
        EventType.entries.forEach { entry ->
            channels[entry] = Channel(Channel.UNLIMITED)
        }
    }

    suspend fun send(event: EventType) {
        logger.log(LogLevel.BATCH) {"EventTypesChannel:: Send, type = $event" }

        // init fills an entry for every EventType, so this lookup finds a channel.
        channels[event]?.send(event)
    }

    suspend fun collect(action: suspend (EventType) -> Unit) {
        coroutineScope {
            channels.values.forEach { channel ->
                this.launch {
                    channel.consumeAsFlow().collect { eventType ->
                        logger.log(LogLevel.BATCH) {"EventTypesChannel:: Receive, type = $eventType" }

                        action(eventType)
                    }
                }
            }
        }
    }
}

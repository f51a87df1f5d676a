/*
 * Accepts tracked events, removes configured property paths from them, and stores each under a
 * random UUID, sending it directly instead once storage has thrown. initialize wires the
 * dispatcher's triggers and starts the lazy clearing job, and every track coroutine waits for that
 * job before touching storage. flushEvents pushes out both the dispatcher's queue and the direct
 * sender's. The storageFull flag is shared by all track coroutines and is never reset here, so
 * after one insert failure every later event skips storage.
 */
package com.garvario.horizon.domain

import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.storage.EventStorage
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.EventPropertiesFilter
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.json
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

internal class EventManager(
    private val scope: CoroutineScope,
    private val storage: EventStorage,
    private val dispatcher: EventDispatcher,
    private val config: HorizonConfig,
    private val logger: DefaultLogger,
    private val directSender: DirectEventSender,
) {

    /**
     * Written by whichever track coroutine first sees an insert fail and read by all others, which
     * may run on other threads.
     */
    @Volatile
    private var storageFull = false

    /**
     * Clears what earlier runs left in storage. initialize starts it and every track awaits it (or
     * starts it, if it comes first), so no event that this instance stores is cleared.
     */
    private val cleared = scope.launch(start = CoroutineStart.LAZY) { storage.clearEvents() }

    fun flushEvents() {
        logger.log(LogLevel.BASIC) { "EventManager:: flushing events" }
        dispatcher.flushEvents()

        directSender.flush()
    }

    fun initialize() {
        logger.log(LogLevel.BASIC) { "EventManger:: initialise" }
        dispatcher.observeBatchTrigger()

        dispatcher.setupRetryProcessing()

        dispatcher.setupEventCountTrigger()

        dispatcher.setupTimerTrigger()

        cleared.start()
    }

    fun shutdown() {
        logger.log(LogLevel.BASIC) { "EventManager:: shutdown" }
        // Cancelling the scope also cancels the clearing job and any track coroutine still
        // pending; later track calls launch coroutines that are cancelled before their body runs.
        scope.cancel()
    }

    fun track(event: Event) {
        scope.launch {
            cleared.join()
            // Apply property filtering if configured for this event
            val processedEvent = try {
                val eventName = event.name
                // An event name with no configured paths maps to an empty list, so the event
                // passes through unchanged.
                val paths = config.pathsByEventName[eventName] ?: emptyList()
                
                if (paths.isNotEmpty()) {
                    // Parse event properties
                    var eventProperties = json.parseToJsonElement(event.properties).jsonObject
                    
                    // Apply each rule sequentially
                    val rules = EventPropertiesFilter.parseRules(eventName, paths)
                    // Rules chain: each one filters the output of the previous one, so with two
                    // rules the second sees only what the first kept.
                    for (rule in rules) {
                        if (rule.isNotEmpty()) {
                            val filtered = EventPropertiesFilter.filterProperties(eventProperties, rule)
                            eventProperties = filtered
                        }
                    }
                    
                    // Create new event with filtered properties
                    val filteredPropertiesString = json.encodeToString(JsonObject.serializer(), eventProperties)
                    // Only the properties change; the name and type are copied from the incoming
                    // event.
                    Event(eventName, filteredPropertiesString, event.type)
                } else {
                    event
                }
            } catch (e: Exception) {
                // If filtering fails, proceed with original event
                event
            }
            
            // Once the flag is set, storage is not tried again for this instance.
            if (storageFull) {
                logger.log(LogLevel.EVENT) { "EventManager:: storage full, sending directly: ${processedEvent.name}" }
                directSender.sendEvent(processedEvent)
                return@launch
            }

            try {
                val id = UUID.randomUUID().toString()
                storage.insertEvent(processedEvent, id)

                logger.log(LogLevel.EVENT) { "EventManager:: stored event: ${processedEvent.name}, id: $id" }
            } catch (e: Exception) {
                logger.log(LogLevel.EVENT) { "EventManager:: storage failed, sending directly: ${processedEvent.name}" }
                // Only the first failure that finds the flag unset logs the switch to direct
                // sending.
                if (storageFull == false) {
                    storageFull = true

                    logger.log(LogLevel.BASIC) { "EventManager:: storage marked as full, switching to direct sending" }
                }

                // The event whose insert failed is still sent directly rather than dropped.
                directSender.sendEvent(processedEvent)
            }
        }
    }
}

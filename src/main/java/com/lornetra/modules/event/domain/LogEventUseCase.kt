package com.lornetra.modules.event.domain

import com.google.gson.reflect.TypeToken
import com.lornetra.Utils
import com.lornetra.modules.event.model.api.EventRequestType
import com.lornetra.modules.event.model.entity.Event
import com.lornetra.modules.event.model.repository.EventRepository
import com.lornetra.modules.event.model.repository.PublishEventCallback
import com.lornetra.modules.helper.StorageHelper

import timber.log.Timber

/**
 * Publishes analytics events through the shared EventRepository.
 */
class LogEventUseCase {

    companion object {
        // Repositories available to this use case, keyed by class
        private val repositories: Map<Class<*>, EventRepository> = mapOf(
            EventRepository::class.java to EventRepository.instance
        )

        /**
         * Logs an event by sending the event data to the remote repository.
         *
         * @param eventName The name of the event.
         * @param properties Additional properties related to the event.
         */
        fun logEvent(
            eventName: String,
            properties: Map<String, Any?>,
        ) {
            // Any storage failure falls back to an empty experiment context, so logging never
            // throws from here.
            val experimentContext: Map<String, Any> = try {
                StorageHelper.getInstance()
                val stringifiedExperiments = StorageHelper.getStoredValue("experimentData")
                val experiments = try {
                    // A malformed stored string is swallowed here; a missing value can come back
                    // null and is dropped below.
                    Utils.getGson().fromJson<Map<String, Any>>(stringifiedExperiments, object : TypeToken<Map<String, Any>>() {}.type)
                }catch (e: Exception) {
                    mapOf()
                }
                // Experiments go under a single "experimentData" key rather than being spread into
                // the payload.
                if (experiments != null) mapOf("experimentData" to experiments) else mapOf()
            } catch (e: Exception) {
                mapOf()
            }
            // Right-hand map wins, so a caller property named "experimentData" replaces the stored
            // experiments.
            val contextPayload = experimentContext + properties
            // Fetch the appropriate repository based on its class
            val eventRepository = repositories[EventRepository::class.java]

            // The map is built with this key, so this lookup only fails if the map changes.
            eventRepository?.let { repository ->
                // Create the event object with the event name and context payload
                val eventObject = Event(eventType = eventName, data = contextPayload)

                // Create the event request object to send to the backend
                val eventRequest = EventRequestType(events = listOf(eventObject))
                Timber.tag("EventRepository").d("https://events.example/api/")
                // Send the event via the repository's API call
                val eventCall = repository.api.publishEvents(eventRequest)
                // Asynchronous; the result goes to PublishEventCallback and is not returned to the
                // caller.
                eventCall.enqueue(PublishEventCallback())
            }
        }

    }
}

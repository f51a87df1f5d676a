/*
 * Holds one dependency container as shared SDK state and routes each tracked event either straight
 * to its event manager or, before initialisation, into a queue. init decodes the JSON config,
 * builds the container and then, on a coroutine, initialises the event manager, drains the queue
 * and calls the callback. shutdown stops the manager and drops the container, so init can run
 * again.
 */
package com.garvario.horizon

import com.evtetec.HorizonModule
import com.garvario.horizon.di.DependencyContainer
import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.utils.AndroidDispatchersProvider
import com.garvario.horizon.utils.EventQueue
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.PlatformContext
import com.garvario.horizon.utils.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import unnamed.InitialisedCallback

public object HorizonSDK {

    /**
     * Volatile so a container set or cleared on one thread is seen by track and the coroutines on
     * others; null means not initialised or shut down.
     */
    @Volatile
    private var container: DependencyContainer? = null
    internal val dependencyContainer get() = container
    private val dispatchersProvider = AndroidDispatchersProvider()
    private val scope = CoroutineScope(dispatchersProvider.ioScheduler)
    private val eventQueue = EventQueue()

    public fun init(
        context: PlatformContext,
        configJson: String,
        bridge: HorizonModule,
        onInitialised: InitialisedCallback,
    ) {
        // While a container exists, a repeated init is ignored, and its config and callback are
        // never used.
        if (container != null) return
        val config = json.decodeFromString(HorizonConfig.serializer(), configJson)
        val ioDispatcher = Dispatchers.IO.limitedParallelism(config.parallelism)
        container = DependencyContainer(context, config, bridge, dispatchersProvider)
        // The manager is initialised before the flush, and the callback fires only after queued
        // events were handed over.
        scope.launch {
            container?.eventManagerLazy?.value?.initialize()
            flushQueuedEvents()
            onInitialised.invoke()
        }
    }

    public fun setHeaders(headersJson: String) {
        try {
            container?.scope?.launch {
                val headers = json.decodeFromString(JsonElement.serializer(), headersJson).jsonObject
                container?.networkClientLazy?.value?.setHeaders(headers)
            }
        } catch (error: IllegalArgumentException) {
                container?.getLogger()?.log(LogLevel.BASIC) { "Invalid headers: ${error.message}" }
            }
    }

    public fun shutdown() {
        // The queue is cleared later on a coroutine, so events queued around this call may be
        // dropped too.
        container?.eventManagerLazy?.value?.shutdown()
        container = null
        scope.launch { eventQueue.clear() }
    }

    public fun track(event: Event) {
        // Read at call time: while the container is null, events are queued instead of tracked.
        val eventManager = container?.eventManagerLazy?.value
        if (eventManager != null) {
            eventManager.track(event)
        } else {
            // SDK not initialized yet, queue the event
            scope.launch {
                eventQueue.enqueue(event)
                // If init ran meanwhile, its flush may already have passed this event.
                if (container != null) flushQueuedEvents()
            }
        }
    }

    private suspend fun flushQueuedEvents() {
        val queuedEvents = eventQueue.dequeueAll()
        if (queuedEvents.isNotEmpty()) {
            container?.getLogger()?.log(LogLevel.BASIC) { "HorizonSDK:: Flushing ${queuedEvents.size} queued events after initialization" }
            queuedEvents.forEach { event ->
                val eventManager = container?.eventManagerLazy?.value
                eventManager?.track(event)
            }
        }
    }
}

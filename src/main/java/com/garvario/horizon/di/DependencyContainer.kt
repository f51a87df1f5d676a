/*
 * Wires the event pipeline from the platform context, config, bridge and dispatchers, building
 * each component on first use through its own lazy. Reading eventManager pulls the whole chain:
 * the manager needs storage, the dispatcher and the direct sender; the dispatcher needs the
 * processor, storage and network monitor; the processor and direct sender need the network client,
 * which needs the HTTP client. Since each lazy yields one value, every component shares the same
 * scope, logger and storage.
 */
package com.garvario.horizon.di

import com.evtetec.HorizonModule
import com.garvario.horizon.domain.DirectEventSender
import com.garvario.horizon.domain.EventDispatcher
import com.garvario.horizon.domain.EventManager
import com.garvario.horizon.domain.EventProcessor
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.network.HttpClientFactory
import com.garvario.horizon.network.KtorNetworkClient
import com.garvario.horizon.storage.PersistentStorage
import com.garvario.horizon.utils.AndroidDispatchersProvider
import com.garvario.horizon.utils.Compressor
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.NetworkMonitorImpl
import com.garvario.horizon.utils.PlatformContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class DependencyContainer(
    val platformContext: PlatformContext,
    val config: HorizonConfig,
    val bridge: HorizonModule,
    val dispatchers: AndroidDispatchersProvider,
) {
    val loggerLazy = lazy { DefaultLogger(bridge) }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and uncaught
     * exceptions are only logged; the logger is built at that point if nothing has used it yet.
     */
    val scope = CoroutineScope(
        dispatchers.defaultScheduler + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            getLogger().log(LogLevel.BASIC) {
                "Horizon scope unhandled exception: ${throwable.message}"
            }
        }
    )

    val sqlDriverLazy = lazy { provideSqlDriver(platformContext) }
    /**
     * Wraps the single SQL driver, so processor, dispatcher and manager all read and write one
     * storage object.
     */
    val eventStorageLazy = lazy { PersistentStorage(sqlDriverLazy.value, dispatchers, getLogger()) }
    val networkMonitorLazy = lazy { NetworkMonitorImpl(platformContext.context) }

    val httpClientLazy = lazy { HttpClientFactory(platformContext.context).createClient() }

    val networkClientLazy = lazy { KtorNetworkClient(httpClientLazy.value, config, Compressor, dispatchers) }
    val eventProcessorLazy = lazy { EventProcessor(config, networkClientLazy.value, eventStorageLazy.value, getLogger(), scope) }
    val directEventSenderLazy = lazy { DirectEventSender(networkClientLazy.value, getLogger(), scope) }
    val eventDispatcherLazy = lazy { EventDispatcher(config, eventProcessorLazy.value, eventStorageLazy.value, scope, networkMonitorLazy.value, getLogger()) }
    val eventManagerLazy = lazy { EventManager(scope, eventStorageLazy.value, eventDispatcherLazy.value, config, getLogger(), directEventSenderLazy.value) }

    val eventManager get() = eventManagerLazy.value

    fun getLogger() = loggerLazy.value

}

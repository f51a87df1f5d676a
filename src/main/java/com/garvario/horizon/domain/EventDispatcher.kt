/*
 * Turns stored-event and network state into processing requests for each event type. The timer,
 * count and retry watchers start one coroutine per EventType and send that type into one of two
 * channels. observeBatchTrigger drains batchChannel into processBatch and retryChannel into
 * retryFailedEvents. Nothing is processed until observeBatchTrigger has started those collectors.
 */
package com.garvario.horizon.domain

import com.garvario.horizon.entity.EventType
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.storage.EventStorage
import com.garvario.horizon.utils.DefaultLogger
import com.garvario.horizon.utils.LogLevel
import com.garvario.horizon.utils.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class EventDispatcher(
	private val config: HorizonConfig,
	private val eventProcessor: EventProcessor,
	private val eventStorage: EventStorage,
	private val scope: CoroutineScope,
	private val networkMonitor: NetworkMonitor,
	private val logger: DefaultLogger,
) {
	private val batchChannel = EventTypesChannel(logger)

	private val retryChannel = EventTypesChannel(logger)

	fun flushEvents() {
		EventType.entries.forEach { type ->
			scope.launch {
				batchChannel.send(type)
			}
			scope.launch {
				retryChannel.send(type)
			}
		}
	}

	// Time-based trigger
	@OptIn(FlowPreview::class)
	fun setupTimerTrigger() {
		EventType.entries.forEach { type ->
			scope.launch {
				// Debounce sends only once a non-zero count has stayed unchanged for
				// timerInterval. For example, counts 1, 2 and 3 arriving within that window give
				// one send after the last. Because catch ends the flow, an error stops this type's
				// timer.
				eventStorage.getPendingCount(type)
					.catch { e ->
						logger.log(LogLevel.BASIC) {
							"EventDispatcher:: timer flow failed, type=$type, error=${e.message}"
						}
					}
					.filter { it > 0 }
					.debounce(config.timerInterval)
					.collect {
						logger.log(LogLevel.BATCH) { "EventDispatcher:: Process req via time, type = $type" }
						batchChannel.send(type)
					}
			}
		}
	}

	// Count-based trigger (when batch size reached)
	fun setupEventCountTrigger() {
		EventType.entries.forEach { type ->
			scope.launch {
				// There is no debounce, so each count at or above the batch size sends again. With
				// a batch size of 10, counts 10 and 11 give two sends.
				eventStorage.getPendingCount(type)
					.catch { e ->
						logger.log(LogLevel.BASIC) { "EventDispatcher:: count flow failed, type=$type, error=${e.message}" }
					}.filter { count ->
						count >= eventProcessor.getBatchSize(type)
					}.collect {
						logger.log(LogLevel.BATCH) { "EventDispatcher:: Process req via count, type = $type" }
						batchChannel.send(type)
					}
			}
		}
	}

	// Retry trigger (when we have failed events and are online)
	@OptIn(FlowPreview::class)
	fun setupRetryProcessing() {
		EventType.entries.forEach { type ->
			scope.launch {
				// distinctUntilChanged with filter fires only when the pair turns true, such as
				// reconnecting while failures are stored. It then waits retryDelay.
				eventStorage.hasFailedEvents(type)
					.combine(networkMonitor.isConnected) { hasFailed, isConnected -> hasFailed && isConnected }
					.distinctUntilChanged()
					.filter { it }
					.debounce(config.retryDelay)
					.catch { e ->
						logger.log(LogLevel.BASIC) { "EventDispatcher:: retry flow failed, type=$type, error=${e.message}" }
					}.collect { shouldRetry ->
						logger.log(LogLevel.BATCH) { "EventDispatcher:: Process req via failed events, type = $shouldRetry" }
						retryChannel.send(type)
					}
			}
		}
	}

	fun observeBatchTrigger() {
		scope.launch {
			batchChannel.collect { type ->
				logger.log(LogLevel.BATCH) { "EventDispatcher:: Process, type= $type" }
				eventProcessor.processBatch(type)
			}
		}

		scope.launch {
			retryChannel.collect { type ->
				logger.log(LogLevel.BATCH) { "EventDispatcher:: Process failed, type= $type" }
				retryFailedEvents(type)
			}
		}
	}

	// Keeps retrying while failed events remain and the network is connected
	private suspend fun retryFailedEvents(type: EventType) {
		// A false result waits retryDelay before checking again.
		if (!eventProcessor.processFailedEvents(type)) {
			delay(config.retryDelay)
		}
		// Recurses while failures remain and the connection's current value is true.
		if (eventStorage.hasFailedEvents(type)
				.first() && networkMonitor.isConnected.value
		) {
			retryFailedEvents(type)
		}
	}
}

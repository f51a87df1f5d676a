package com.garvario.horizon.entity

import kotlinx.serialization.Serializable

/**
 * SDK settings as passed from JS at init; intervals and delays are in milliseconds.
 */
@Serializable
data class HorizonConfig(
    val url: String,
    val parallelism: Int,
    val batchSize: Int,
    val reducedBatchSize: Int,
    val maxRetries: Int,
    val timerInterval: Long,
    val retryDelay: Long,
    val compressionEnabled: Boolean,
    val pathsByEventName: Map<String, List<String>> = emptyMap(),
    val eventNetworkConfigs: Map<EventType, EventNetworkConfig> = emptyMap(),
)

/**
 * Per event type endpoint; a null url falls back to HorizonConfig.url.
 */
@Serializable
data class EventNetworkConfig(
    val url: String? = null,
)

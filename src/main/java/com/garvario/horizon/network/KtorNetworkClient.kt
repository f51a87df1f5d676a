/*
 * Sends stored events to a configured endpoint through a Ktor HttpClient and reports the outcome
 * as a Result. setHeaders turns a JSON object into a header set kept in a field, and every later
 * sendEvents call appends that set to its POST. sendEvents merges each event's parsed properties
 * with device metadata, picks the URL from the first event's type, and may LZ4-compress the
 * encoded body. Exceptions from the request go through parseFailureReason, which wraps them with
 * status, body or a category message.
 */
package com.garvario.horizon.network

import com.garvario.horizon.entity.BadRequest
import com.garvario.horizon.entity.EventType
import com.garvario.horizon.entity.HorizonConfig
import com.garvario.horizon.entity.dto.EventData
import com.garvario.horizon.entity.dto.EventRequestBody
import com.garvario.horizon.storage.EventEntity
import com.garvario.horizon.utils.AndroidDispatchersProvider
import com.garvario.horizon.utils.CompressionType
import com.garvario.horizon.utils.Compressor
import com.garvario.horizon.utils.json

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.StringValues
import io.ktor.util.StringValuesBuilderImpl

import java.io.IOException

import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class KtorNetworkClient(
    private val client: HttpClient,
    private val config: HorizonConfig,
    private val compressor: Compressor,
    private val dispatchersProvider: AndroidDispatchersProvider
) : NetworkClient {

    /**
     * Headers added to every request; empty until setHeaders is called, and each call replaces the
     * whole set rather than merging into it.
     */
    private var headers: StringValues = StringValues.Empty

    override fun setHeaders(headers: JsonObject) {
        val builder = StringValuesBuilderImpl()
        for((key,jsonElement) in headers){
            // jsonPrimitive throws IllegalArgumentException for a nested object or array, which
            // aborts the call before the stored headers change; a JSON null becomes the text
            // "null".
            jsonElement.jsonPrimitive.let { primitiveValue ->
                builder.append(key,primitiveValue.content)
            }
        }
        this.headers = builder.build()

    }

    override suspend fun sendEvents(events: List<EventEntity>): Result<Unit> = withContext(dispatchersProvider.ioDispatcher) {
        val eventDataList = events.mapNotNull { event ->
            try {
                // Events whose properties are not valid JSON or not a JSON object are silently
                // dropped from the batch instead of failing it.
                val customProperties =  json.parseToJsonElement(event.properties).jsonObject
                val deviceMetadata = buildJsonObject {
                        put("device_timestamp", event.timestamp)
                        put("failure_count", event.failureCount)
                        put("last_failure_reason", event.lastFailureReason)
                    }
                // Map plus lets metadata keys win over same-named custom properties, so properties
                // {"device_timestamp": 0} with timestamp 5 send device_timestamp 5.
                EventData(
                    eventType = event.name,
                    data = JsonObject(customProperties + deviceMetadata)
                )
            } catch (e: Exception) {
                null
            }
        }
        val body = EventRequestBody(events = eventDataList)

        // When the input is empty or every event was dropped, no request is made and success is
        // returned.
        if(eventDataList.isEmpty()) return@withContext Result.success(Unit)
        // The whole batch goes to the URL for the first input event's type, even if that event was
        // dropped above; a type with no entry falls back to config.url.
        val firstEventType = events.firstOrNull()?.eventType ?: EventType.EVENTS_V1
        val eventSpecificConfig = config.eventNetworkConfigs[firstEventType]
        val url = eventSpecificConfig?.url ?: config.url
        try {

            client.post(url) {
                // Inside the request builder, headers means the request's own headers, so the
                // stored field has to be qualified with this@KtorNetworkClient.
                headers.appendAll(this@KtorNetworkClient.headers)
                if (config.compressionEnabled) {
                    val compressedData = compressor.compress(
                        type = CompressionType.LZ4,
                        data = {
                            json.encodeToString(EventRequestBody.serializer(), body)
                        }
                    )
                    // Falls back to the uncompressed body when compression fails
                    if(compressedData.isSuccess){
                        header(HttpHeaders.ContentEncoding, "LZ4")
                        setBody(compressedData.getOrNull())
                    }else{
                        setBody(body)
                    }
                } else {
                    setBody(body)
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            // Exceptions thrown while sending become a failed Result instead of propagating to the
            // caller.
            val reason  = parseFailureReason(e)
            Result.failure(reason)
        }
    }

    /**
     * Suspends because error responses are read with bodyAsText so the server's reply appears in
     * the message.
     */
    private suspend fun parseFailureReason(e: Exception): Exception {
        return when (e) {
            is ClientRequestException -> {
                val status = e.response.status
                val body = e.response.bodyAsText()
                 val message = "Client error (${status.value}): $body"
                // A 400 becomes BadRequest carrying Ktor's own message; any other client status,
                // e.g. 404 with body "x", gives "Client error (404): x".
                if (status == HttpStatusCode.BadRequest) BadRequest(e.message, e)
                else Exception(message, e)
            }
            is ServerResponseException -> {
                val status = e.response.status
                val body = e.response.bodyAsText()
                Exception("Server error (${status.value}): $body", e)
            }
            is IllegalArgumentException -> {
                IllegalArgumentException("Serialization error: ${e.message}", e)
            }
            is HttpRequestTimeoutException,
            is ConnectTimeoutException -> {
                 IOException("Request timed out", e)
            }
            is IOException -> {
                 IOException("Network error: ${e.message}", e)
            }
            else -> {
                 Exception("Unknown error: ${e.message}", e)
            }
        }
    }
}

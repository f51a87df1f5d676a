/*
 * Sets up a shared lenient Json instance that resolves contextual types through
 * AnyValueSerializer, and recursively converts untyped values such as maps and lists into
 * JsonElement trees.
 */
package com.garvario.horizon.utils

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual

val serialModule = SerializersModule {
    contextual(AnyValueSerializer)
}

/**
 * Unknown keys are skipped, null properties are left out of output, and invalid input for non-null
 * or enum properties falls back to defaults.
 */
val json = Json {
    isLenient = true
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
    serializersModule = serialModule
}

fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        null -> JsonNull
        is Double -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Map<*, *> -> buildJsonObject {
            // Keys become strings via toString, so a null key becomes "null" and keys with equal
            // text overwrite each other.
            for ((k, v) in this@toJsonElement as Map<*, *>) {
                put(k.toString(), v.toJsonElement())
            }
        }

        is List<*> -> buildJsonArray {
            for (item in this@toJsonElement as List<Any?>) {
                add(item.toJsonElement())
            }
        }

        else -> throw SerializationException("Unsupported type: ${this::class}")
    }
}

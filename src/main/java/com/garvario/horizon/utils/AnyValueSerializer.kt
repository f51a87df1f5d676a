/*
 * Serializes arbitrary values to and from JSON. Decoding turns any element into plain Kotlin
 * values (String, Boolean, Long, Double, List, Map). Encoding converts the value with
 * toJsonElement and writes that element. Both directions reject non-JSON formats.
 */
package com.garvario.horizon.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

object AnyValueSerializer : KSerializer<Any> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")

  /**
   * JSON null becomes an empty string because the result type Any is non-nullable.
   */
  private fun JsonElement.toPlainValue(): Any = when (this) {
    is JsonNull -> ""

    is JsonPrimitive -> {
      // Quoted values stay strings even when they look numeric, so "42" stays "42".
      if (this.isString) {
        this.content
      } else {
        val content = this.content
        if (content.equals("true", ignoreCase = true) || content.equals("false", ignoreCase = true)) {
          content.equals("true", ignoreCase = true)
        } else {
          // Integers are tried as Long before Double, so 42 gives Long 42 and 4.5 gives Double
          // 4.5; anything else stays as its raw text.
          if (this.longOrNull != null) {
            this.long
          } else if (content.toDoubleOrNull() != null) {
            content.toDouble()
          } else {
            content
          }
        }
      }
    }

    is JsonArray -> this.map { it.toPlainValue() }
    is JsonObject -> this.mapValues { it.value.toPlainValue() }
  }

  override fun deserialize(decoder: Decoder): Any {
    if (decoder !is JsonDecoder) throw SerializationException("This serializer only works with Json")
    val element = decoder.decodeJsonElement()
    return element.toPlainValue()
  }

  override fun serialize(
    encoder: Encoder,
    value: Any,
  ) {
    if (encoder !is JsonEncoder) throw SerializationException("This serializer only works with Json")
    encoder.encodeJsonElement(value.toJsonElement())
  }
}

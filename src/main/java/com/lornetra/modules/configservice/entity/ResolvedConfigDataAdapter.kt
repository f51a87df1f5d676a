/*
 * Converts ResolvedConfigData to and from a flat JSON object where "version" sits beside one key
 * per feature instead of a nested "features" object. Both directions hand each feature to the Gson
 * context, so ResolvedConfig's serialized names apply inside every feature value.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ResolvedConfigDataAdapter : JsonSerializer<ResolvedConfigData>, JsonDeserializer<ResolvedConfigData> {
    override fun serialize(src: ResolvedConfigData?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonObject {
        val jsonObject = JsonObject()
        // A null source produces an empty object with no "version" key.
        src?.let {
            // Added before the features, so it comes first in the output's key order.
            jsonObject.add("version", JsonPrimitive(it.version))
            // Features are written as top-level keys next to "version"
            it.features.forEach { (key, value) ->
                context?.serialize(value)?.let { element -> jsonObject.add(key, element) }
            }
        }

        return jsonObject
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ResolvedConfigData {
        // Null input is read as an empty object, giving version 0 and no features.
        val jsonObject = json?.asJsonObject ?: JsonObject()
        val version = jsonObject.get("version")?.asLong ?: 0L
        val featuresMap = mutableMapOf<String, ResolvedConfig?>()
        // Every top-level key other than "version" is a feature
        jsonObject.entrySet().forEach { (key, value) ->
            if (key != "version") {
                // With a null context, every feature maps to null, but its key is still kept.
                val feature = context?.deserialize<ResolvedConfig?>(value, ResolvedConfig::class.java)
                featuresMap[key] = feature
            }
        }
        return ResolvedConfigData(version, featuresMap)
    }
}

package com.garvario.horizon.utils

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Utility to handle event properties filtering.
 */
object EventPropertiesFilter {
    // A cache for filtering rules split into steps
    private val cache = mutableMapOf<String, List<List<String>>>()

    /**
     * Parses rule strings into lists of steps. Results are cached for efficiency.
     */
    fun parseRules(eventName: String, rules: List<String>): List<List<String>> {
        // Caches by event name only: later calls with different rules for the same name return the
        // first parsed result. The map is not synchronized.
        cache[eventName]?.let { return it }

        // "a -> b" becomes [a, b]; blank steps are dropped and rules with no steps are removed.
        val parsed = rules.mapNotNull { rule ->
            rule.split("->").mapNotNull { it.trim().takeIf { step -> step.isNotEmpty() } }.takeIf { it.isNotEmpty() }
        }
        cache[eventName] = parsed
        return parsed
    }

    /**
     * Filters properties based on a list of steps (from parsed rules).
     */
    fun filterProperties(jsonObject: JsonObject, path: List<String>): JsonObject {
        // An empty path leaves the object untouched.
        if (path.isEmpty()) return jsonObject

        val key = path.first()
        val remainingPath = path.drop(1)

        // Only the final step removes a key; earlier steps just walk into nested objects.
        if (remainingPath.isEmpty()) {
            // Remove the final key in the path
            return JsonObject(
                jsonObject.filterKeys { return@filterKeys it != key },
            )
        }

        // If not final key, recurse on nested JsonObject
        val nestedElement: JsonElement? = jsonObject[key]
        // A missing key or a non-object value along the path leaves the object as it was.
        if (nestedElement is JsonObject) {
            val filteredNested = filterProperties(nestedElement, remainingPath)
            // Replaces the nested object with its filtered copy and keeps the other keys.
            return JsonObject(jsonObject + (key to filteredNested))
        }

        // If the path is invalid or not traversable, return the current object unchanged
        return jsonObject
    }
}

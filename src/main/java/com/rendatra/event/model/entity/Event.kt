/*
 * One tracked event: a type string and a free-form data map, named for Gson.
 */
package com.rendatra.event.model.entity

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("event_type")
    val eventType: String,
    @SerializedName("data")
    val data: Map<String, Any>,
)

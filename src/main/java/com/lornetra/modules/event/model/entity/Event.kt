/*
 * Declares an event payload: a type name plus arbitrary JSON data.
 */
package com.lornetra.modules.event.model.entity

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("event_type")
    val eventType: String,

    @SerializedName("data")
    val data: Map<String, Any?>
)

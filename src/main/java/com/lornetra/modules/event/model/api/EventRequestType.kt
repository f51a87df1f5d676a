/*
 * Request body that sends events as a JSON array under "events".
 */
package com.lornetra.modules.event.model.api

import com.google.gson.annotations.SerializedName
import com.lornetra.modules.event.model.entity.Event

data class EventRequestType(
    @SerializedName("events") val events: List<Event>
)

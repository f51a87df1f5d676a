/*
 * Wraps a batch of events as the JSON body's events array.
 */
package com.rendatra.event.model.api

import com.rendatra.event.model.entity.Event
import com.google.gson.annotations.SerializedName

data class EventRequestType(@SerializedName("events") val events: List<Event>)

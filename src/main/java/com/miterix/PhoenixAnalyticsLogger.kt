/*
 * Sends analytics events to every listener registered in PhoenixEventListener, logging each event
 * first.
 */
package com.miterix

import org.json.JSONObject

class PhoenixAnalyticsLogger {
    companion object {
        /**
         * Each listener receives its own copy, parsed from the JSON text of params, so one
         * listener changing its object affects neither the other listeners nor the caller's
         * params.
         */
        fun logEvent(
            eventName: String,
            params: JSONObject
        ) {
            val listenerClients = PhoenixEventListener.listeners
            PhoenixLogger.log("PhoenixEventListener-triggerEvent" + eventName + params)
            listenerClients.forEach { listener ->
                listener.onEvent(
                    eventName,
                    JSONObject(params.toString())
                )
            }
        }

        /**
         * Sends the event with an empty JSON object as its properties.
         */
        fun logEventWithoutParams(
            eventName: String
        ) {
            logEvent(eventName, JSONObject())
        }
    }
}

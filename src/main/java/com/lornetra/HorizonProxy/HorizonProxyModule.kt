/*
 * Wraps a HorizonModule so that JavaScript track calls pass through it. For "api_failed_event", it
 * adds a "steps" array to the JSON body before forwarding, taking the array from
 * NetworkEventListener.eventsByRequestId under the event's request_id. Every call reaches
 * horizon.track exactly once, whether or not that enrichment works.
 */
package com.lornetra.HorizonProxy

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.evtetec.HorizonModule
import com.lornetra.NetworkLogger.NetworkEventListener
import org.json.JSONArray
import org.json.JSONObject

class HorizonProxyModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = NAME
    private val horizon = HorizonModule(reactContext)

    init {
        // Detach Horizon's lifecycle listener; this module only forwards track().
        reactContext.removeLifecycleEventListener(horizon)
    }

    @ReactMethod
    fun track(eventName: String, eventBody: String, type: String, promise: Promise) {
        // Starts as the untouched body, so any failure before the rewrite forwards the original
        // text.
        var trackedBody = eventBody
        try {
            if (eventName == "api_failed_event") {
                val eventData = JSONObject(eventBody)
                // getString throws when request_id is absent, and the catch below then skips
                // enrichment.
                val request_id = eventData.getString("request_id")

                val eventList = NetworkEventListener.eventsByRequestId.get(request_id)
                // When no steps are recorded for this request id, the body is left as sent.
                if (eventList != null) {
                    val stepsArray = JSONArray(eventList)
                    eventData.put("steps", stepsArray)
                    trackedBody = eventData.toString()
                }
            }
        } catch (e: java.lang.Exception) {
            // Enrichment is best effort; the event is still tracked below.
        } finally {
            // Running in finally means Horizon still receives the call and the promise when
            // parsing or lookup threw.
            horizon.track(eventName, trackedBody, type, promise)
        }
    }


    companion object {
        const val NAME = "HorizonProxy"
    }
}

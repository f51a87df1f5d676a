/*
 * Sends one status event per call to the event service and does not wait for or read the reply.
 * trackStatus builds the payload from the caller's map, the stored ids and the device meta, then
 * enqueues it as a single comms_status_updates Event. The companion shares one Gson and one lazily
 * built client. A new Retrofit is built on each call so that the current base url is used.
 */
package com.rendatra.notification.service

import com.rendatra.FalconConfig
import com.rendatra.base.JsonHeaderInterceptor
import com.rendatra.event.model.api.EventApi
import com.rendatra.event.model.api.EventRequestType
import com.rendatra.event.model.entity.Event
import com.rendatra.falconModule.StorageHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NotificationService {

    /**
     * Posts a "comms_status_updates" event to FalconConfig's event service. Payload keys starting
     * with "comms-" are sent without the prefix; the stored ids (JSON strings, as FalconSdk saves
     * them) and the stored deviceMeta's keys are added when present.
     */
    fun trackStatus(status: String, data: HashMap<String, Any?>) {
        val config = FalconConfig.instance ?: FalconConfig()
        val eventData = HashMap<String, Any>()
        // For example, {"comms-campaign": "x", "comms-id": null, "other": 1} yields only campaign
        // = "x"; null values and unprefixed keys are dropped.
        data.forEach { (key, value) ->
            if (key.startsWith("comms-") && value != null) eventData[key.removePrefix("comms-")] = value
        }
        listOf("device_id" to "deviceId", "user_id" to "userId", "tenant" to "tenant").forEach { (field, key) ->
            StorageHelper.getStoredValue(key)?.let { eventData[field] = gson.fromJson(it, String::class.java) }
        }
        StorageHelper.getStoredValue("deviceMeta")?.let { meta ->
            gson.fromJson(meta, JsonObject::class.java).entrySet().forEach { (key, value) -> eventData[key] = value }
        }
        // Set after the meta so these keys win; status, set last, overrides everything.
        data["communication_id"]?.let { eventData["communication_id"] = it }
        eventData["status"] = status

        // Built per call from the current config, reusing the shared client.
        val api = Retrofit.Builder()
            .baseUrl(config.eventServiceBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EventApi::class.java)
        api.publishEvents(EventRequestType(listOf(Event("comms_status_updates", eventData))))
            .enqueue(object : Callback<Void> {
                // Both outcomes are ignored; enqueue runs the call off the calling thread, so
                // trackStatus returns at once.
                override fun onResponse(call: Call<Void>, response: Response<Void>) {}
                override fun onFailure(call: Call<Void>, t: Throwable) {}
            })
    }

    companion object {
        private val gson = Gson()
        /**
         * Lazy, so the client is created on first use and then reused by every call.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addInterceptor(JsonHeaderInterceptor()).build()
        }
    }
}

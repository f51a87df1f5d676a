/*
 * Builds analytics events and hands them to ConnectApiRepository.pushEventAsync. send, sendEvent
 * and trackEvent all forward to pushEvent. Its first lambda fills a string map with the event
 * name, the three ids, a running counter, a UTC timestamp, cached device info and the caller's
 * params merged with extraParams. Its second lambda logs an ApiData.Error when
 * Utility.debugEnabled is on. machineId and installId are read only when that first lambda runs,
 * so they must be set before then to appear in an event.
 */
package com.prirador.loginpage.util

import android.util.Log
import com.prirador.loginpage.repo.ConnectApiRepository
import com.prirador.tesseract.ApiData
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal object ResourceManager : EventSender {

    /**
     * Every entry is copied into each event's params and replaces any caller key with the same
     * name.
     */
    val extraParams: MutableMap<String, String> = mutableMapOf<String, String>()
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    var machineId = ""
    var installId = ""
    /**
     * Fixed once per process when the object is first used: a random UUID, a hyphen, then the
     * millisecond clock.
     */
    val trackingSessionId: String = "${UUID.randomUUID()}-${System.currentTimeMillis()}"
    /**
     * Starts at 1 and rises by one for each event map built, giving event_id values 1, 2, 3 in
     * build order.
     */
    private var eventCounter = 1

    /**
     * Returns the same value as trackingSessionId.
     */
    val errorTag: String get() = trackingSessionId

    override fun send(event: String, data: JSONObject) = pushEvent(event, data)

    fun sendEvent(eventName: String, eventParams: JSONObject = JSONObject()) = pushEvent(eventName, eventParams)

    fun trackEvent(eventName: String, eventParams: JSONObject) = pushEvent(eventName, eventParams)

    fun pushEvent(
        eventName: String,
        eventParams: JSONObject
    ) {
        ConnectApiRepository.pushEventAsync(
            {
                val data = HashMap<String, String>()

                // If a JSONException is caught, the map is still returned with whatever keys were
                // set before the failure.
                try {
                    data["event_name"] = eventName
                    data["platform"] = "android-lp"
                    data["sdk_version"] = "1.0.8"

                    val ids = arrayOf(installId, trackingSessionId, machineId)
                    data["inid"] = ids[0]
                    data["tsid"] = ids[1]
                    data["mid"] = ids[2]
                    // Post-increment: the first event gets "1" and the counter then holds 2.
                    data["event_id"] = (eventCounter++).toString()

                    // The pattern appends a literal 'Z' and the formatter is set to UTC, so
                    // the text is UTC whatever the device zone is.
                    data["event_timestamp"] = dateFormatter.format(System.currentTimeMillis())
                    data["device_info"] = getDeviceInfo()
                    for (entry in extraParams) {
                        // This writes into the caller's JSONObject, so the passed object keeps the
                        // extra keys after the call.
                        eventParams.put(entry.key, entry.value)
                    }
                    data["event_params"] = eventParams.toString()
                } catch (e: JSONException) {
                    if (Utility.debugEnabled) Log.e("PRIRADOR_CON", "", e)
                }

                data
            },
            {
                // Only an error result is acted on; any other result is ignored.
                when (it) {
                    is ApiData.Error -> {
                        if (Utility.debugEnabled) Log.e("PRIRADOR_CON", "", it.throwable)
                    }

                    else -> {
                    }
                }
            }
        )
    }
}

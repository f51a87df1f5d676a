/*
 * Receives Phoenix events as its delegate and forwards them to the app's event logging. Each
 * onEvent call runs on the app coroutine scope and mutates the passed JSONObject in place, adding
 * the foreground state, silent-push flag, platform, event name, anonymity and user id. It then
 * copies the object into a map and logs it as app_generic_events_v1 unless the name is
 * blacklisted. The shared companion eventContext supplies the silent-push flag, so whoever sets it
 * affects every later event.
 */
package com.lornetra.Startup

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientProvider
import com.miterix.IPhoenixDelegate
import com.lornetra.Utils
import com.lornetra.modules.event.domain.LogEventUseCase
import com.lornetra.modules.event.model.entity.Event
import okhttp3.OkHttpClient
import org.json.JSONObject
import timber.log.Timber

class AppPhoenixManager(val context: Context) : IPhoenixDelegate {

    data class EventContext(val isFromSilentPush: Boolean = false)
    companion object {
  var eventContext = EventContext(isFromSilentPush = false)
}

    val okHttpClient: OkHttpClient
        get() {
            // Returns whatever React Native's OkHttpClientProvider gives on each access; nothing
            // is cached here.
            return OkHttpClientProvider.getOkHttpClient()
        }



    override fun onEvent(eventName: String, params: JSONObject) {
        AppCoroutineManager.launch {
            try {
                // Enhance the JSON object with additional context
                params.apply {
                    put("is_app_in_foreground", AppLifecycleManager.isStarted)
                    put("is_from_silent_push", eventContext.isFromSilentPush)
                    put("platfrom", "android")
                    // Remove internal identifier if it exists
                    remove("fetch_url")

                    // Add essential metadata
                    put("event_name", eventName)
                    val userId = Utils.getUserId(context)

                    // Defaults to anonymous; only a stored isUserLoggedIn string that parses as
                    // true (case-insensitive, e.g. "TRUE") flips it, while a missing value or a
                    // read failure leaves "true".
                    var isAnonymous = "true"
                    try {
                        val isUserLoggedIn = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE)
                            ?.getString("isUserLoggedIn", null)
                        if (isUserLoggedIn?.toBoolean() == true) {
                            isAnonymous = "false"
                        }
                    } catch (e: Exception) {
                        Utils.reportException(e)
                    }

                    put("is_anonymous", isAnonymous)
                    put("userId", userId)
                }

                // Convert JSONObject keys to Map<String, Any> to satisfy Event constructor
                val eventData = params.keys().asSequence().associateWith { key -> params[key] }

                Timber.tag("AppInitializer")
                    .d("Logging event: eventType=app_generic_events_v1, data=$eventData")

                // The event is still built and logged to Timber above; a blacklisted name only
                // skips LogEventUseCase.
                if (!PhoenixBlackListedEventNames.PHOENIX_BLACK_LISTED_EVENT_NAMES.contains(eventName)) {
                    val event = Event(eventType = "app_generic_events_v1", data = eventData)

                    LogEventUseCase.logEvent(event.eventType, event.data)
                }
            } catch (e: Exception) {
                Timber.tag("AppInitializer")
                    .e(e, "Error occurred in onEventOccurred") // Log full exception
            }
        }
    }

}

/*
 * Sends event requests to the event URL held by PriradorSDK without blocking the caller. Each
 * sendEvent launches a coroutine in the shared service scope and routes the request through
 * safeApiCall. The resulting ApiResponse is discarded, so failures are absorbed rather than
 * reported.
 */
package com.prirador.v2.android.sdk.repository

import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.network.api.EventApiManager
import com.prirador.v2.android.sdk.utils.Utility
import com.prirador.v2.android.sdk.utils.toApiResponse
import kotlinx.coroutines.launch
import org.json.JSONObject

object EventApiRepository : BaseRepository() {

    // Manager that provides the event API
    private val apiManager: EventApiManager = EventApiManager()

    fun sendEvent(params : LinkedHashMap<String, String>) {
        // The call returns at once, and the request runs later in the launched coroutine.
        PriradorServiceImpl.coroutineScope.launch ()  {

            safeApiCall  {
                apiManager.eventApi.sendEvent(PriradorSDK.eventUrl,params).toApiResponse ()
            }
        }
    }

    fun sendEvent(eventName: String,  eventParams : JSONObject){
        PriradorServiceImpl.coroutineScope.launch ()  {

            safeApiCall   {
                // Building params inside safeApiCall means an exception from buildEventParams also
                // becomes an error result.
                val params = Utility.buildEventParams(eventName, eventParams)
                // A token is copied into params only if eventParams holds a non-blank one, because
                // a missing key reads as blank.
                if(!eventParams.optString("token").isNullOrBlank()) {
                    params["token"] = eventParams.optString("token")
                }
                apiManager.eventApi.sendEvent(PriradorSDK.eventUrl,LinkedHashMap(params)).toApiResponse ()
            }
        }
    }
}

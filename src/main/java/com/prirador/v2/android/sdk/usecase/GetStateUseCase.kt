/*
 * Requests state with the given query parameters on PriradorServiceImpl's coroutine scope and
 * returns it through callbacks. A failed request is retried once by calling invoke again, and a
 * second failure reports the error JSON tagged with which_api. The retry counter is per instance,
 * so overlapping calls share it.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.utils.ApiResponse
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class GetStateUseCase(private val userAuthApiRepository: UserAuthApiRepository){
    private var retryCount = 0

    operator fun invoke(queryParams: LinkedHashMap<String, String>, onComplete: (StateApiResponse) -> Unit, onApiErrorEvent: (JSONObject?) -> Unit){
        PriradorServiceImpl.coroutineScope.launch {
            when(val response = userAuthApiRepository.getState(queryParams)){
                is ApiResponse.Success -> {
                    val stateApiResponse = response.data
                    // A result is delivered only when both the data and its state are non-null;
                    // otherwise no callback fires.
                    if(stateApiResponse?.state != null){
                        onComplete(stateApiResponse)
                    }
                }

                is ApiResponse.Error -> {
                    // One retry is made before the error is reported
                    if(retryCount == 1){
                        retryCount = 0
                        val errorJson = response.json
                        errorJson?.put("which_api", "state")
                        onApiErrorEvent(errorJson)
                    }else{
                        // On the first error the count goes from 0 to 1 and the request is
                        // relaunched; a second error sees 1, resets it to 0 and reports.
                        retryCount++
                        invoke(queryParams,onComplete,onApiErrorEvent)
                    }
                }
            }
        }
    }
}

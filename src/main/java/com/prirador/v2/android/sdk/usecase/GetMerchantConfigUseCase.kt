/*
 * Fetches the merchant config for the current PriradorSDK.appId on PriradorServiceImpl's coroutine
 * scope and returns it through callbacks. A failed request is retried once by calling invoke
 * again. A second failure resets the counter and reports the error JSON, tagged with which_api.
 * Because retryCount belongs to the instance, overlapping calls on the same instance share one
 * retry budget.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.main.PriradorServiceImpl
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.utils.ApiResponse
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class GetMerchantConfigUseCase(private val userAuthApiRepository: UserAuthApiRepository) {
    private var retryCount = 0

    operator fun invoke(queryParams: LinkedHashMap<String, String>, onComplete: (MerchantConfigResponse) -> Unit, onApiErrorEvent: (JSONObject?) -> Unit) {
        PriradorServiceImpl.coroutineScope.launch {
            val merchantId = PriradorSDK.appId
            when (val response = userAuthApiRepository.getMerchantConfig(merchantId, queryParams)) {
                is ApiResponse.Success -> {
                    val config = response.data
                    // A success with null data calls neither callback.
                    if (config != null) {
                        onComplete(config)
                    }
                }

                is ApiResponse.Error -> {
                    // One retry is made before the error is reported
                    if (retryCount == 1) {
                        // Resetting here gives the next invoke its own retry.
                        retryCount = 0
                        val errorJson = response.json
                        // When the error carries no JSON, the error callback gets null with no
                        // tag.
                        errorJson?.put("which_api", "merchant_config")
                        onApiErrorEvent(errorJson)
                    } else {
                        retryCount++
                        invoke(queryParams, onComplete, onApiErrorEvent)
                    }
                }
            }
        }
    }
}

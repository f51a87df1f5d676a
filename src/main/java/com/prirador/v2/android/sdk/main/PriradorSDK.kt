/*
 * Holds process-wide SDK state in one singleton that handlers and DTOs read and write directly.
 * Handlers store the token, uid and appId here, and PriradorRequest.toJson reads channel.
 * fetchMerchantConfig asks the service for the merchant config. When the response arrives, it
 * stores the config, derives channel from it and sends an init event.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.PriradorRequest
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.utils.PriradorSecurePreferencesHelper
import org.json.JSONObject

internal object PriradorSDK {
    var merchantConfig: MerchantConfigResponse? = null
    var channel: String = ""
    var appVersion: String? = null
    var uid: String? = null
    var token: String = ""
    var transactionId: String = ""
    var extraInfo: String = ""
    var clientId: String = ""
    var tsId: String = ""
    var currentRequest: PriradorRequest? = null
    /**
     * While this is null, fetchMerchantConfig does nothing.
     */
    var service: PriradorServiceImpl? = null
    var sessionId: String = ""
    var appId: String = ""
    var deviceInfo: JSONObject? = null
    /**
     * Must be assigned before fetchMerchantConfig runs with a service set, or reading it throws.
     */
    lateinit var merchantConfigQueryParams: LinkedHashMap<String, String>
    var commonParams: JSONObject? = null
    var securePreferences: PriradorSecurePreferencesHelper? = null
    var deviceType: String = ""
    var sdkMode: Int = 1
    var loginUri: String = ""
    var appInfo: JSONObject = JSONObject()
    var communicationMode: String = ""
    var baseUrl: String = "https://user-auth.auth-provider.example/"
    var eventUrl: String = "https://events.sdk.example/events/"


    fun fetchMerchantConfig(){
        service?.let{ instance->
            val queryParams = merchantConfigQueryParams
            // Runs when the config arrives; it overwrites merchantConfig and channel on each call.
            val callback: (MerchantConfigResponse) -> Unit = {
                merchantConfig = it
                var channelRef: String? = null
                // The first MOBILE config that offers an INPUT channel decides the channel
                for (channelConfig in merchantConfig?.channelConfig.orEmpty()) {
                    if (channelConfig.identifierType == "MOBILE") {
                        val inputConfig =
                            channelConfig.channel.orEmpty().find { it.type == "INPUT" } ?: continue
                        channelRef = inputConfig.name
                        break
                    }
                }
                channel = channelRef ?: ""
                service?.sendEvent("native_init_headless", null, null, JSONObject())
            }
            instance.fetchMerchantConfig(callback, queryParams)
        }
    }


}

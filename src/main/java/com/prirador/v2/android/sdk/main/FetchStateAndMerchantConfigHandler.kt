package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.network.model.StateApiResponse

/**
 * The state becomes appId, and a null state is stored as an empty string.
 */
val fetchStateAndMerchantConfigHandler: (StateApiResponse) -> Unit = {
    PriradorSDK.appId = it.state ?: ""
    
    // Store state in secure preferences if available
    PriradorSDK.securePreferences?.putString("prirador_longclaw_state", it.state ?: "")
    
    // Now that we have the state, we can fetch the merchant config
    PriradorSDK.fetchMerchantConfig()
}

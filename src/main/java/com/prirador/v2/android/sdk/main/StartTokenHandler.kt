/*
 * Copies a token response into PriradorSDK: a missing auth token or asId becomes an empty string,
 * uid is stored as given, and the uid is also persisted when secure preferences exist.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.TokenAsIdUIdAndTimerSettings

val startTokenHandler: (TokenAsIdUIdAndTimerSettings) -> Unit = { response ->
            PriradorSDK.token = response.channelAuthToken ?: ""
            PriradorSDK.transactionId = response.asId ?: ""
            PriradorSDK.uid = response.uid
            
            // Store UID in secure preferences if available
            PriradorSDK.securePreferences?.putString("prirador_longclaw_uid", PriradorSDK.uid ?: "")

}

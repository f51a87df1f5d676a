package com.prirador.v2.android.sdk.main

/**
 * Sets the uid and persists it under the same key that startTokenHandler uses.
 */
val startUidHandler: (String) -> Unit = { uid ->
            PriradorSDK.uid = uid
            
            // Store UID in secure preferences if available
            PriradorSDK.securePreferences?.putString("prirador_longclaw_uid", PriradorSDK.uid ?: "")
}

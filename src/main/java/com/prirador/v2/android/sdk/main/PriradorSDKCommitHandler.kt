/*
 * Forwards commit params, uid and request id as an event through the SDK service, only when a
 * service is set.
 */
package com.prirador.v2.android.sdk.main

import org.json.JSONObject

val PriradorSDKCommitHandler: (JSONObject, String?, String?) -> Unit = { params, uid, requestId ->
    PriradorSDK.service?.sendEvent("native_headless_merchant_commit", uid, requestId, params)
}

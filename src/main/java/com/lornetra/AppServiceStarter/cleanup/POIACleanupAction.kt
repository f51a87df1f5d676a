/*
 * Builds the POIA submit call, without running it, for a non-empty String orderId extra, and
 * returns null otherwise.
 */
package com.lornetra.AppServiceStarter.cleanup

import android.content.Context
import com.lornetra.AppServiceStarter.model.POIARequestBody
import com.lornetra.AppServiceStarter.network.POIACleanupRetrofitClient
import retrofit2.Call

class POIACleanupAction : CleanupAction {
  override fun perform(context: Context, accessToken: String, extras: Map<String, Any?>): Call<*>? {
    val orderId = extras["orderId"] as? String
    if (orderId.isNullOrEmpty()) return null
    // Set before reading value, since the client takes the token only when it is first built.
    POIACleanupRetrofitClient.accessToken = accessToken
    return POIACleanupRetrofitClient.apiService.value.submitPoia(orderId, POIARequestBody())
  }
}

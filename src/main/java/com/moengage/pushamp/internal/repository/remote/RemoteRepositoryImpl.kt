/*
 * Parses the response body into CampaignData, with each campaign as a flat map from key to value.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushamp.internal.repository.CampaignData
import org.json.JSONObject

internal class RemoteRepositoryImpl(
    private val sdkInstance: SdkInstance,
    private val apiManager: ApiManager
) {

    fun fetchCampaigns(lastSyncTime: Long, isFromBackground: Boolean): CampaignData {
        // A missing campaigns array gives an empty list instead of an error, while malformed JSON
        // throws.
        val campaigns = JSONObject(apiManager.fetchCampaigns(lastSyncTime, isFromBackground))
            .optJSONArray("campaigns")
        sdkInstance.logger.log { "PushAmp_5.0.1_RemoteRepositoryImpl fetchCampaigns() : ${campaigns?.length() ?: 0} campaigns" }
        return CampaignData(List(campaigns?.length() ?: 0) { index ->
            val campaign = campaigns!!.getJSONObject(index)
            // Only the top level is converted; nested values stay as JSONObject or JSONArray.
            campaign.keys().asSequence().associateWith { campaign.get(it) }
        })
    }
}

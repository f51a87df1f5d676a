/*
 * Fetches campaigns for one SDK instance through that instance's cached repository and passes each
 * payload to the push helper to be handled. After that it marks the instance's controller as
 * having fetched.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.PushHelper

internal class CampaignHandler(
    val sdkInstance: SdkInstance
) {

    private val tag = "PushAmp_5.0.1_CampaignHandler"

    fun fetchAndShowCampaigns(context: Context, requestFlag: Boolean) {
        try {
            sdkInstance.logger.log {
                "$tag fetchAndShowMessages() : "
            }

            val campaigns = PushAmpInstanceProvider.getRepository(context, sdkInstance)
                .fetchCampaigns(requestFlag)
                .campaigns

            showCampaigns(context, campaigns)
            // This is set only after every campaign has been handed off; an exception during the
            // fetch or the display leaves it unchanged.
            PushAmpInstanceProvider.getController(sdkInstance).hasFetchedCampaigns = true
        } catch (e: Exception) {
            // A disabled account or SDK is an expected state, so it is logged without the
            // exception and the method returns quietly.
            if (e is NetworkRequestDisabledException) {
                sdkInstance.logger.log(1) {
                    "$tag fetchAndShowCampaigns() : Account or SDK Disabled."
                }
                return
            }
            sdkInstance.logger.log(1, e) {
                "$tag fetchAndShowCampaigns() "
            }
        }
    }

    fun showCampaigns(context: Context, campaigns: List<Map<String, Any>>) {
        sdkInstance.logger.log {
            "$tag showCampaigns() : "
        }

        // Payloads are handled in list order; an empty list shows nothing.
        campaigns.forEach {
            sdkInstance.logger.log {
                "$tag showCampaigns(): $it"
            }
            PushHelper.getInstance().handlePushPayload(context, it)
        }
    }
}

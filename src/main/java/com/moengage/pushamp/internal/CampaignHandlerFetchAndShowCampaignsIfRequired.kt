/*
 * A function object that returns the same fixed log message each time it is invoked.
 */
package com.moengage.pushamp.internal

internal class CampaignHandlerFetchAndShowCampaignsIfRequired(
) : () -> String {
    override fun invoke(): String {
        return "PushAmp_5.0.1_CampaignHandler fetchAndShowCampaignsIfRequired() "
    }
}

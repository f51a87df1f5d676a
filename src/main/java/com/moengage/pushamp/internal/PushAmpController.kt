/*
 * Holds one SDK instance and a flag that starts false until other code sets it.
 */
package com.moengage.pushamp.internal

import com.moengage.core.internal.model.SdkInstance

internal class PushAmpController(val sdkInstance: SdkInstance) {

    /**
     * Set once a fetch has handed every campaign on to display.
     */
    var hasFetchedCampaigns = false
}

/*
 * Forwards the ad callbacks for one NativeGAMView to JS as view events, attaching the view's
 * shared metrics and size fields to each event.
 */
package com.lornetra.GoogleAdsManager.NativeFormat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class LoadAdListener(
    private val view: NativeGAMView
) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Stamped before the params are built so that latency runs from request to failure, e.g.
        // 1000 to 1420 gives 420.
        view.metrics.responseTime = System.currentTimeMillis()
        
        val errorMessage = error.message
        val errorCode = error.code
        
        view.sendEvent(
            "onAdFailedToLoadFunc", 
            mapOf("message" to errorMessage, "code" to errorCode) + 
            view.buildEventParams(null, errorMessage, errorCode)
        )
    }

    override fun onAdClicked() {
        view.sendEvent("onAdClickedFunc", view.buildEventParams(view.getAdSize()))
    }

    override fun onAdImpression() {
        view.sendEvent("onAdImpressionFunc", view.buildEventParams(view.getAdSize()))
    }
}

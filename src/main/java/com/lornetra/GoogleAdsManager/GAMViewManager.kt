/*
 * Registers GAMView with React Native under the name "GAMView", exposes its four ad events as
 * bubbling events, forwards the adConfig prop to the view's setAdConfig, and destroys the ad when
 * React drops the view.
 */
package com.lornetra.GoogleAdsManager

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class GAMViewManager : ViewGroupManager<GAMView>() {
    override fun getName(): String = "GAMView"

    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        // Each event's bubbled prop has the same name that sendEvent emits, so JS handlers receive
        // them under those names.
        return mapOf(
            "onAdImpressionFunc" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onAdImpressionFunc")),
            "onAdClickedFunc" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onAdClickedFunc")),
            "onAdFailedToLoadFunc" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onAdFailedToLoadFunc")),
            "onAdLoadedFunc" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onAdLoadedFunc"))
        )
    }

    override fun createViewInstance(context: ThemedReactContext): GAMView {
        return GAMView(context)
    }

    override fun onDropViewInstance(view: GAMView) {
        super.onDropViewInstance(view)
        // Runs after the base cleanup to release the child ad view.
        view.destroyAd()
    }

    @ReactProp(name = "adConfig")
    fun setAdConfig(view: GAMView, props: ReadableMap?) {
        view.setAdConfig(props)
    }
}

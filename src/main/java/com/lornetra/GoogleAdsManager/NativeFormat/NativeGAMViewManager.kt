/*
 * Exposes NativeGAMView to React Native under the name NativeGAMView. The codegen delegate routes
 * the adConfig prop to setAdConfig, four event names are registered as bubbling events, and a
 * dropped view releases its ad.
 */
package com.lornetra.GoogleAdsManager.NativeFormat

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.viewmanagers.NativeGAMViewManagerDelegate
import com.facebook.react.viewmanagers.NativeGAMViewManagerInterface

class NativeGAMViewManager : SimpleViewManager<NativeGAMView>(), NativeGAMViewManagerInterface<NativeGAMView> {

    private val delegate: NativeGAMViewManagerDelegate<NativeGAMView, NativeGAMViewManager> =
        NativeGAMViewManagerDelegate(this)
    override fun getDelegate() = delegate
    override fun getName() = "NativeGAMView"

    override fun createViewInstance(context: ThemedReactContext): NativeGAMView =
        NativeGAMView(context)

    override fun setAdConfig(view: NativeGAMView, config: ReadableMap?) {
        view.setAdConfig(config)
    }

    override fun onDropViewInstance(view: NativeGAMView) {
        super.onDropViewInstance(view)
        // A loaded ad is otherwise destroyed only when a newer one replaces it.
        view.nativeAd?.destroy()
        // Cleared after destroy so that later readers of the field never touch a destroyed ad.
        view.nativeAd = null
    }

    override fun getExportedCustomBubblingEventTypeConstants() = mapOf(
        "onAdImpressionFunc" to bubblingEventType("onAdImpressionFunc"),
        "onAdClickedFunc" to bubblingEventType("onAdClickedFunc"),
        "onAdFailedToLoadFunc" to bubblingEventType("onAdFailedToLoadFunc"),
        "onAdLoadedFunc" to bubblingEventType("onAdLoadedFunc")
    )

    /**
     * Each event bubbles under its own name, so the JS prop must use that same name, e.g.
     * onAdClickedFunc.
     */
    private fun bubblingEventType(eventName: String) = mapOf(
        "phasedRegistrationNames" to mapOf(
            "bubbled" to eventName
        )
    )
}

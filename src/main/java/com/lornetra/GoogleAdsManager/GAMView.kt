/*
 * Hosts a Google Ad Manager banner inside a React Native view and reports its lifecycle to
 * JavaScript. setAdConfig stores the unit, ad string, banner type, sizes and targeting. The first
 * onSizeChanged with a positive size and a non-blank unit then rebuilds the request from the
 * targeting, creates the child AdManagerAdView and loads it. Listener callbacks record the
 * response time, paid values and response info on this view, and each event goes through
 * buildEventParams and sendEvent. Creation only happens while adView is null, so later config
 * changes do not reload an existing ad until destroyAd clears it.
 */
package com.lornetra.GoogleAdsManager

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import java.util.LinkedHashMap

class GAMView(context: ThemedReactContext) : FrameLayout(context) {

    companion object {
        private const val ZERO_VALUE = 0
        /**
         * Builds the shared payload for all four ad listener events from the view's current
         * fields, so latency, paid value and response info reflect whatever the last response and
         * paid event stored.
         */
        private fun buildEventParams(
            view: GAMView,
            adSize: AdSize?,
            failedLoadReason: String?,
            errorCode: Int?
        ): Map<String, Any?> {
            val creativeSize = adSize?.let { "${it.width}x${it.height}" } ?: ""
            // ad_size reports the requested size, not the served one: the first custom size for
            // CUSTOM with parsed sizes, otherwise getAdSize recomputed from the current width, so
            // "SMALL_BANNER" gives "320x50".
            val adSizes = if (view.adBannerType.uppercase() == "CUSTOM" && view.adSizes.isNotEmpty()) {
                val size = view.adSizes.first()
                "${size.width}x${size.height}"
            } else {
                val adSize = view.getAdSize()
                "${adSize.width}x${adSize.height}"
            }
            // For example, requestTime 1000 and responseTime 1450 give 450; any negative
            // difference is clamped to 0.
            var latency = view.responseTime - view.requestTime

            if (latency < 0) latency = 0L

            // Nulls become empty strings, so these keys are always present in the event.
            val reason = failedLoadReason ?: ""
            val code = errorCode?.toString() ?: ""
            
            // These come from the last stored responseInfo, which is set only in onAdLoaded, so a
            // failure after an earlier success still reports the earlier response's values.
            val adSourceName = view.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
            val adSourceId = view.responseInfo?.loadedAdapterResponseInfo?.adSourceId ?: ""
            val lineItemId = view.responseInfo?.responseExtras?.getString("line_item_id") ?: ""
            val responseId = view.responseInfo?.responseId ?: ""

            return mapOf(
                "request_time" to view.requestTime,
                "response_time" to view.responseTime,
                "latency" to latency,
                "ad_unit_id" to view.adUnitId,
                "ad_size" to adSizes,
                "creative_size" to creativeSize,
                "ad_banner_type" to view.adBannerType,
                "failed_load_reason" to reason,
                "error_code" to code,
                "ad_value_micros" to view.adValueMicros,
                "currency_code" to view.currencyCode,
                "precision" to view.precision.toString(),
                "ad_source_name" to adSourceName,
                "ad_source_id" to adSourceId,
                "line_item_id" to lineItemId,
                "response_id" to responseId
            )
        }
    }
    private val reactContext: ReactContext = context
    private var adView: AdManagerAdView? = null

    /**
     * Replaced on each applyCustomTargeting call, so a load never carries targeting from an older
     * builder.
     */
    private var requestBuilder: AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()
    /**
     * Attached as AdMob network extras on every request; setAdConfig may add a correlator, which
     * stays until a later non-empty correlator overwrites it.
     */
    private val requestExtras: Bundle = Bundle().apply { putString("query_info_type", "requester_type_8") }

    private var adUnitId: String = ""
    private var adString: String = ""
    private var adBannerType: String = ""
    /**
     * Holds only String or List<String> values, written by setCustomTargeting and applied in
     * insertion order.
     */
    private val customTargeting = LinkedHashMap<String, Any>()
    /**
     * Filled only with positive width and height pairs and used only when adBannerType is CUSTOM.
     */
    private val adSizes = ArrayList<AdSize>()
    private var requestTime: Long = 0L
    private var responseTime: Long = 0L
    /**
     * These three are overwritten by each paid event and never reset, so events carry the latest
     * paid value, or 0, "" and 0 before any.
     */
    private var adValueMicros: Long = 0L
    private var currencyCode: String = ""
    private var precision: Int = 0
    private var responseInfo: ResponseInfo? = null

    /**
     * Maps the banner type, ignoring case, to a fixed size; any other type, including CUSTOM and
     * empty, gets an inline adaptive banner for the width in dp, raised to at least 300. At
     * density 3, 1080 px gives 360 dp, while 600 px gives 200 dp, which becomes 300.
     */
    private fun getAdSize(): AdSize {
        var screenWidthDp = width / resources.displayMetrics.density
        if (screenWidthDp < 300f) { screenWidthDp = 300f }
        return when (adBannerType.uppercase()) {
            "SMALL_BANNER" -> AdSize.BANNER
            "MEDIUM_BANNER" -> AdSize.MEDIUM_RECTANGLE
            "LARGE_RECTANGLE" -> AdSize.LARGE_BANNER
            else -> AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(reactContext, screenWidthDp.toInt())
        }
    }

    /**
     * Must run before each load: it starts a fresh builder with requestExtras, adds each String
     * entry, keeps only String elements of list entries and skips any other value type.
     */
    fun applyCustomTargeting() {
        requestBuilder = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, requestExtras)

        for ((key, value) in customTargeting) {
            when (value) {
                is String -> {
                    requestBuilder.addCustomTargeting(key, value)
                }

                is List<*> -> {
                    requestBuilder.addCustomTargeting(key, value.filterIsInstance<String>())
                }
            }
        }
    }

    /**
     * Creates, configures and attaches the child ad view; the size is computed from this view's
     * current width before the child exists.
     */
    fun createAdView(): AdManagerAdView {
        val adSize = getAdSize()

        adView = AdManagerAdView(reactContext).apply {
            this.adUnitId = this@GAMView.adUnitId

            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

            // Several sizes are requested only for CUSTOM with parsed sizes; otherwise a single
            // size from getAdSize.
            if (adBannerType.uppercase() == "CUSTOM" && this@GAMView.adSizes.isNotEmpty()) {
                setAdSizes(*this@GAMView.adSizes.toTypedArray())
            } else {
                setAdSize(adSize)
            }

            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failure also counts as a response, so the failure event's latency measures
                    // the time to the error.
                    responseTime = System.currentTimeMillis()

                    val failedLoadReason = adError.message
                    val errorCode = adError.code

                    // The message and code appear twice: here with their native types and again as
                    // the failed_load_reason and error_code strings.
                    sendEvent("onAdFailedToLoadFunc", mapOf(
                        "message" to failedLoadReason,
                        "code" to errorCode
                    ) + buildEventParams(this@GAMView, this@apply.adSize, failedLoadReason, errorCode))
                }

                override fun onAdClicked() {
                    sendEvent("onAdClickedFunc", buildEventParams(this@GAMView, this@apply.adSize, null, null))
                }

                override fun onAdImpression() {
                    sendEvent("onAdImpressionFunc", buildEventParams(this@GAMView, this@apply.adSize, null, null))
                }

                override fun onAdLoaded() {
                    responseTime = System.currentTimeMillis()
                    val adSize = this@apply.adSize

                    // The served size can be null, in which case width and height are reported as
                    // 0.
                    val width = adSize?.width ?: 0
                    val height = adSize?.height ?: 0

                    // Stored before the loaded event is sent, so that event and the later click and
                    // impression events report this response's source and line item fields.
                    this@GAMView.responseInfo = this@apply.responseInfo
                    sendEvent("onAdLoadedFunc", mapOf("width" to width, "height" to height) + buildEventParams(this@GAMView, adSize, null, null))
                }
            }

            // Paid values are only stored and send no event; the next click or impression event
            // carries them.
            setOnPaidEventListener { adValue ->
                adValueMicros = adValue.valueMicros
                currencyCode = adValue.currencyCode
                precision = adValue.precisionType
            }
        }

        // The child fills this view.
        addView(adView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        return adView!!
    }

    /** Releases the loaded ad when React drops this view. */
    fun destroyAd() {
        adView?.destroy()
        adView = null
    }

    /**
     * Every event carries adString. Values are converted by runtime type: Longs such as the times
     * and micros go in as doubles, and any other type is put as its toString, so a null value is
     * put as a null string.
     */
    fun sendEvent(eventName: String, map: Map<String, Any?>?) {
        val eventParams = Arguments.createMap()
        eventParams.putString("adString", adString)

        map?.forEach { (key, value) ->
            when (value) {
                is String -> eventParams.putString(key, value)
                is Int -> eventParams.putInt(key, value)
                is Long -> eventParams.putDouble(key, value.toDouble())
                is Double -> eventParams.putDouble(key, value)
                is Boolean -> eventParams.putBoolean(key, value)
                else -> eventParams.putString(key, value?.toString())
            }
        }

        try {
            // Delivered to the JS view with this view's id; any exception while sending is caught
            // and the event is dropped.
            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, eventName, eventParams)
        } catch (_: Exception) {}
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        // The load happens only when both dimensions are positive, no ad view exists and a unit is
        // set; adView is non-null afterwards, so later resizes do not reload.
        if (newWidth > 0 && newHeight > 0 && adView == null && !adUnitId.isBlank()) {
            try {
                applyCustomTargeting()
                removeAllViews()

                adView?.destroy()
                adView = createAdView()

                // Taken right before loadAd, so latency covers the request itself.
                requestTime = System.currentTimeMillis()

                // A non-blank ad string is passed into the request through setAdString.
                val request = if (!adString.isBlank()) {
                    requestBuilder.setAdString(adString).build()
                } else {
                    requestBuilder.build()
                }

                adView?.loadAd(request)

            } catch (error: Throwable) {
                // Setup errors send only a message, without the buildEventParams fields.
                sendEvent("onAdFailedToLoadFunc", mapOf("message" to error.message))
            }
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Lay out the child ad view, which is added outside React's layout pass
        post {
            // Runs after the current message with exact specs at the existing bounds, so the
            // children are measured and placed to fill this view.
            measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            layout(left, top, right, bottom)
        }
    }

    /**
     * A null map does nothing. Null strings become empty, and an empty correlator leaves any
     * earlier one in place. On error a failure event is sent, and fields assigned before the error
     * keep their new values.
     */
    fun setAdConfig(map: ReadableMap?) {
        map?.let {
            try {
                adUnitId = it.getString("adUnitId") ?: ""
                adString = it.getString("adString") ?: ""
                adBannerType = it.getString("adBannerType") ?: ""
                val correlatorId = it.getString("correlatorId") ?: ""

                if (correlatorId.isNotEmpty()) {
                    requestExtras.putString("correlator", correlatorId)
                }

                // Parse adSize array
                it.getArray("adSize")?.let { adSizeArray ->
                    adSizes.clear()  // Clear before adding new ones
                    // Skips entries that are not arrays of at least two non-null numbers or that
                    // are not positive, so [[300,250],[0,50],[320]] keeps only 300x250.
                    for (i in 0 until adSizeArray.size()) {
                        val sizeArray = adSizeArray.getArray(i)
                        if (sizeArray != null && sizeArray.size() >= 2) {
                            if (sizeArray.isNull(0) || sizeArray.isNull(1)) continue
                            val width = sizeArray.getInt(0)
                            val height = sizeArray.getInt(1)
                            if (width > 0 && height > 0) {
                                adSizes.add(AdSize(width, height))
                            }
                        }
                    }
                }

                // A non-map value clears the targeting, while a missing or null key leaves the
                // previous targeting.
                if (it.hasKey("customTargeting") && !it.isNull("customTargeting")) {
                    when(it.getType("customTargeting")) {
                        ReadableType.Map -> setCustomTargeting(it.getMap("customTargeting"))

                        else -> setCustomTargeting(null)
                    }
                }
            } catch (error: Throwable) {
                sendEvent("onAdFailedToLoadFunc", mapOf("message" to error.message))
            }
        }
    }

    /**
     * Replaces the targeting as a whole: strings are kept (null becomes empty), arrays keep only
     * non-empty strings, so ["a", 1, ""] becomes ["a"], and other types are ignored.
     */
    fun setCustomTargeting(map: ReadableMap?) {
        customTargeting.clear()

        map?.let {
            val iterator = it.keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                when (it.getType(key)) {
                    ReadableType.String -> {
                        customTargeting[key] = it.getString(key) ?: ""
                    }

                    ReadableType.Array -> {
                        val list = it.getArray(key)?.toArrayList()?.filterIsInstance<String>()
                        customTargeting[key] = list?.filter { str -> str.isNotEmpty() } ?: emptyList<String>()
                    }

                    else -> {
                    }
                }
            }
        }
    }
}

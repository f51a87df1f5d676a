/*
 * Hosts one Ad Manager custom-format native ad inside a React Native view. The config prop sets
 * the ad unit, format id, targeting and extras. The first non-zero size with both ids set and no
 * ad held builds and sends the request. Listener objects that hold this view emit events through
 * buildEventParams and sendEvent, so every event shares the same timing, id and size fields.
 */
package com.lornetra.GoogleAdsManager.NativeFormat

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class NativeGAMView(context: ThemedReactContext) : FrameLayout(context) {

    /**
     * Epoch-millisecond stamps: requestTime is set when a load starts and responseTime by the
     * listeners, and buildEventParams derives latency from the two.
     */
    data class AdMetrics(var requestTime: Long = 0L, var responseTime: Long = 0L)

    private val context: ReactContext = context

    @JvmField
    var nativeAd: NativeCustomFormatAd? = null
    private var adUnitId: String = ""
    private var customNativeFormatId: String = ""
    private var customTargeting: MutableMap<String, Any> = mutableMapOf()

    @JvmField
    val metrics = AdMetrics()
    /**
     * Sent as AdMob network extras with each request; a correlator from config is added here and
     * stays when a later config omits one.
     */
    private val extrasBundle: Bundle = Bundle().apply {
        putString("query_info_type", "requester_type_8")
    }

    companion object {
        /**
         * Missing keys and explicit nulls both give null, which applyConfig turns into empty
         * strings.
         */
        private fun ReadableMap.getStringOrNull(key: String): String? =
            if (hasKey(key) && !isNull(key)) getString(key) else null
    }

    fun setAdConfig(config: ReadableMap?) {
        config?.let {
            try {
                applyConfig(it)
            } catch (t: Throwable) {
                // Parse errors reach JS as a load failure that carries only a message, without the
                // metric fields.
                sendEvent("onAdFailedToLoadFunc", mapOf("message" to (t.message ?: "Failed to parse ad config")))
            }
        }
    }

    private fun applyConfig(config: ReadableMap) {
        adUnitId = config.getStringOrNull("adUnitId").orEmpty()
        customNativeFormatId = config.getStringOrNull("customNativeFormatId").orEmpty()
        val correlatorId = config.getStringOrNull("correlatorId").orEmpty()
        if (correlatorId.isNotEmpty()) {
            extrasBundle.putString("correlator", correlatorId)
        }
        if (config.hasKey("customTargeting") && !config.isNull("customTargeting")) {
            // Merged into the existing map, so keys from an earlier config remain unless a new
            // value overwrites them.
            customTargeting.putAll(
                NativeGamViewHelper.parseCustomTargeting(config.getString("customTargeting"))
            )
        }
    }

    private fun loadAd() {
        metrics.requestTime = System.currentTimeMillis()

        val builder = AdLoader.Builder(context.currentActivity ?: context, adUnitId)

        // Keeps the loaded custom format ad, draws it and reports the load to JS
        builder.forCustomFormatAd(customNativeFormatId, TemplateAdLoadedListener(this), null)

        builder.withAdListener(LoadAdListener(this))

        val adLoader = builder.build()

        val adRequestBuilder = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)
        
        // The map is filled only by parseCustomTargeting, so only strings and lists appear;
        // non-string list items are dropped here.
        customTargeting.forEach { (key, value) ->
            when (value) {
                is String -> adRequestBuilder.addCustomTargeting(key, value)
                is List<*> -> adRequestBuilder.addCustomTargeting(key, value.mapNotNull { it as? String })
            }
        }
        
        adLoader.loadAd(adRequestBuilder.build())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Loading starts only here, so the config must already be applied when the view first
        // gets, or changes to, a non-zero size.
        if (width <= 0 || height <= 0) return
        if (adUnitId.isBlank() || customNativeFormatId.isBlank()) return
        if (nativeAd != null) return
        loadAd()
    }

    override fun requestLayout() {
        super.requestLayout()
        // After each layout request, a posted pass re-measures the children at exactly the current
        // size and lays them out at the same bounds, so content added later gets sized even
        // without an outer layout pass.
        post(object : Runnable {
            override fun run() {
                measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                )
                layout(left, top, right, bottom)
            }
        })
    }

    /**
     * Used as the creative size, in pixels, by click and impression events; it is null before the
     * first layout.
     */
    fun getAdSize(): AdSize? =
        if (width > 0 && height > 0) AdSize(width, height) else null

    fun buildEventParams(
        adSize: AdSize?,
        error: String? = null,
        errorCode: Int? = null
    ): Map<String, Any?> {
        // Clamped so that a response time still at 0, as before any result, gives 0 rather than a
        // negative latency.
        val latency = (metrics.responseTime - metrics.requestTime).coerceAtLeast(0L)
        
        return mapOf(
            "request_time" to metrics.requestTime,
            "response_time" to metrics.responseTime,
            "latency" to latency,
            "ad_unit_id" to adUnitId,
            "ad_size" to NativeGamViewHelper.formatSize(width, resources.displayMetrics.density, height),
            "creative_size" to NativeGamViewHelper.formatCreativeSize(adSize),
            "ad_banner_type" to "",
            "failed_load_reason" to (error ?: ""),
            "error_code" to (errorCode?.toString() ?: "")
        )
    }

    fun sendEvent(eventName: String, params: Map<String, Any?>) {
        val writableMap: WritableMap = Arguments.createMap()
        params.forEach { (key, value) ->
            when (value) {
                is String -> writableMap.putString(key, value)
                is Int -> writableMap.putInt(key, value)
                is Long -> writableMap.putDouble(key, value.toDouble())
                is Double -> writableMap.putDouble(key, value)
                is Boolean -> writableMap.putBoolean(key, value)
                else -> writableMap.putString(key, value?.toString())
            }
        }
        
        try {
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(id, eventName, writableMap)
            
        } catch (e: Exception) {
        }
    }
}

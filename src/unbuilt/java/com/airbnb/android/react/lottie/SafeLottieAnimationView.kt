package com.airbnb.android.react.lottie

import android.os.Handler
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.facebook.react.uimanager.ThemedReactContext
import java.io.InputStream

/**
 * LottieAnimationView that records the animation source in a view tag and hands
 * composition failures to a task on the main thread instead of throwing
 */
class SafeLottieAnimationView(context: ThemedReactContext) : LottieAnimationView(context) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * The tag is set before super runs so that a failure raised while loading this stream already
     * finds its source recorded; a null cache key is stored as "stream".
     */
    override fun h(cacheKey: String?, inputStream: InputStream) {
        // Add source cache key to tags before setting animation
        setTag(R.id.sentry_animation_source, cacheKey ?: "stream")
        super.h(cacheKey, inputStream)
    }

    /**
     * Recorded as "json:" plus the cache key, so a null key shows up as "json:null".
     */
    override fun j(jsonString: String, cacheKey: String?) {
        // Add source cache key to tags before setting animation
        setTag(R.id.sentry_animation_source, "json:$cacheKey")
        super.j(jsonString, cacheKey)
    }

    override fun setAnimationFromUrl(url: String) {
        // Add source URL info to tags before setting animation
        setTag(R.id.sentry_animation_source, url)
        super.setAnimationFromUrl(url)
    }
    
    /**
     * The URL is stored even when a cache key is given, which keeps the tag readable whichever
     * loader is used.
     */
    override fun k(url: String, cacheKey: String?) {
        // Add source URL info to tags before setting animation
        setTag(R.id.sentry_animation_source, url)
        super.k(url, cacheKey)
    }
    
    /**
     * A null asset name is recorded as "asset:null".
     */
    override fun setAnimation(assetName: String?) {
        // Add source asset name to tags before setting animation
        setTag(R.id.sentry_animation_source, "asset:$assetName")
        super.setAnimation(assetName)
    }
    
    override fun setAnimation(resId: Int) {
        // Add source resource ID to tags before setting animation
        setTag(R.id.sentry_animation_source, "res:$resId")
        super.setAnimation(resId)
    }

    /**
     * Any Exception from applying the composition is swallowed here and never reaches the caller;
     * the view keeps whatever composition it had before.
     */
    override fun setComposition(composition: LottieComposition) {
        try {
            super.setComposition(composition)
        } catch (e: Exception) {
            // Reporting needs the React surface, so failures in any other context are dropped
            // without a report.
            val context = context
            if (context is ThemedReactContext) {
                val surfaceId = context.c
                // This reads the last source tagged by the setters above; a view that was never
                // given a source reports "unknown".
                val animationSource = getTag(R.id.sentry_animation_source)?.toString() ?: "unknown"
                val runnable = CompositionErrorTask(
                    context,
                    id,
                    surfaceId,
                    e,
                    animationSource
                )
                // The task is posted to the main looper instead of run inline, so it runs after
                // this call returns and on the UI thread whatever thread failed.
                Handler(Looper.getMainLooper()).post(runnable)
            }
        }
    }
}

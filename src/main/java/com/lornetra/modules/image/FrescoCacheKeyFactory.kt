/*
 * Builds Fresco cache keys from normalized URLs, so requests differing only in quality parameters
 * share cache entries.
 */
package com.lornetra.modules.image

import android.net.Uri

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory

class FrescoCacheKeyFactory : DefaultCacheKeyFactory() {
    override fun getCacheKeySourceUri(sourceUri: Uri): Uri {
        return Uri.parse(ImageUtils.normalizeImageUrl(sourceUri.toString()))
    }
}

/*
 * Builds Fresco's image pipeline configuration. Cache keys come from FrescoCacheKeyFactory. The
 * main disk cache has three size caps, chosen by how much free disk space is left. Bitmap memory
 * cache limits come from a custom supplier.
 */
package com.lornetra.modules.image

import android.content.Context

import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lornetra.customisations.CustomBitmapMemoryCacheParamsSupplier

object FrescoConfigFactory {
    fun createImagePipelineConfig(context: Context): ImagePipelineConfig {
        return ImagePipelineConfig.newBuilder(context)
            .setCacheKeyFactory(FrescoCacheKeyFactory())
            .setRequestListeners(mutableSetOf())
            .setMainDiskCacheConfig(
                DiskCacheConfig.newBuilder(context)
                    .setMaxCacheSize(MAX_DISK_SIZE)
                    .setMaxCacheSizeOnLowDiskSpace(LOW_SPACE_DISK_SIZE)
                    .setMaxCacheSizeOnVeryLowDiskSpace(VERY_LOW_SPACE_DISK_SIZE)
                    .build()
            )
            .setBitmapMemoryCacheParamsSupplier(CustomBitmapMemoryCacheParamsSupplier(context))
            .build()
    }

    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 is computed as Int and then widened to Long, so any
     * larger product would overflow before widening.
     */
    private const val MAX_DISK_SIZE: Long = 1024 * 1024 * 1024  // 1 GB
    private const val LOW_SPACE_DISK_SIZE: Long = 200 * 1024 * 1024  // 200 MB
    private const val VERY_LOW_SPACE_DISK_SIZE: Long = 50 * 1024 * 1024  // 50 MB
}

/*
 * Builds the app's Coil image loader. It first sizes a disk cache from the free space in the app's
 * cache directory. It then assembles a loader that fetches over the supplied OkHttp client, keeps
 * a memory cache of a quarter of the app's memory budget, stores images under an "image_cache"
 * subdirectory and crossfades for 300 ms.
 */
package unnamed

import android.content.Context
import android.os.StatFs

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.memory.MemoryCache
import coil3.disk.DiskCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlin.math.max
import kotlin.math.min

import okhttp3.OkHttpClient
import okio.Path.Companion.toOkioPath

class AppImageLoaderFactory(@JvmField val okHttpClient: OkHttpClient) : SingletonImageLoader.Factory {
    override fun newImageLoader(context: Context): ImageLoader {
        val cacheDirectory = context.cacheDir
        val imageRequiredSpace = 1024L * 1024 * 1024
        var diskCacheSize: Long
        try {
            val stat = StatFs(cacheDirectory.path)
            val availableBytes = stat.availableBytes
            // Zero free bytes is reported to Crashlytics, and a NullPointerException thrown while
            // reporting is swallowed.
            if (availableBytes == 0L) {
                try {
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("Device availableBytes is empty " + availableBytes))
                } catch (e: NullPointerException) {

                }
            }
            // Ten percent of free space, clamped to between 1 byte and 1 GiB: 4 GiB free gives
            // about 410 MB, 20 GiB free is capped at 1 GiB, and 0 free gives 1 byte.
            diskCacheSize = (availableBytes * 0.1).toLong()
            diskCacheSize = max(1L, min(diskCacheSize, imageRequiredSpace))
        } catch (e: Exception) {
            // If StatFs or the size calculation throws, the full 1 GiB cap is used.
            diskCacheSize = 1024L * 1024 * 1024
        }
        return ImageLoader.Builder(context)
            .components {
                // The OkHttp client is supplied lazily.
                add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient }))
            }
            .memoryCache { MemoryCache.Builder().maxSizePercent(context, 0.25).build() }
            .diskCache {
                DiskCache.Builder().directory(cacheDirectory.resolve("image_cache").toOkioPath()).maxSizeBytes(diskCacheSize).build()
            }
            .crossfade(300)
            .build()
    }
}

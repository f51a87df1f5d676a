/*
 * Builds a new Coil disk cache from the given directory and byte limit on each invocation, and
 * throws if the directory is null.
 */
package unnamed

import coil3.disk.DiskCache

import java.io.File

import okio.Path.Companion.toOkioPath

class DiskCacheFactory(
    @JvmField val cacheDirectory: File?,
    @JvmField val maxSizeBytes: Long
) : () -> DiskCache {

    override fun invoke(): DiskCache {
        return DiskCache.Builder()
            .directory(cacheDirectory!!.toOkioPath())
            .maxSizeBytes(maxSizeBytes)
            .build()
    }

}

/*
 * Supplies Fresco's bitmap memory-cache limits, sized from the per-app memory class that
 * ActivityManager reports. Each get() call reads the memory class again and builds a fresh
 * MemoryCacheParams, so the limits follow whatever the system reports at that moment.
 */
package com.lornetra.customisations;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

import java.util.concurrent.TimeUnit;

public class CustomBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    public final ActivityManager activityManager;

    public CustomBitmapMemoryCacheParamsSupplier(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public final MemoryCacheParams get() {

        final int MIN_IMAGE_CACHE_SIZE = 4 * ByteConstants.MB;    // 4MB
        final int MAX_IMAGE_CACHE_SIZE = 6 * ByteConstants.MB;    // 6MB
        final int MAX_CACHE_ENTRIES = Integer.MAX_VALUE;
        final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
        final long MAX_CACHE_ENTRY_SIZE = TimeUnit.MINUTES.toMillis(5); // 5min

        int gettingMemClass = activityManager.getMemoryClass() * ByteConstants.MB;
        int maxMem = Math.min(gettingMemClass, Integer.MAX_VALUE);
        int maxCacheSize;

        // Below 32 MB the cache gets a fixed 4 MB, and below 64 MB a fixed 6 MB. For example, a
        // memory class of 48 gives 48 MB, which falls in the second tier and yields 6 MB.
        if (maxMem < 32 * ByteConstants.MB) {
            maxCacheSize = MIN_IMAGE_CACHE_SIZE;
        } else if (maxMem < 64 * ByteConstants.MB) {
            maxCacheSize = MAX_IMAGE_CACHE_SIZE;
        } else {
            // From 64 MB up, the cache takes one eighth of the memory class, so a memory class of
            // 256 yields 32 MB.
            maxCacheSize = maxMem / 8;
        }

        return new MemoryCacheParams(
                maxCacheSize,
                256,
                MAX_CACHE_ENTRIES,
                MAX_EVICTION_QUEUE_ENTRIES,
                Integer.MAX_VALUE,
                MAX_CACHE_ENTRY_SIZE
        );
    }
}

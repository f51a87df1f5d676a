/*
 * Holds two optional memory cache keys and one required disk cache key.
 */
package com.lornetra.ZeptoImage

import coil3.memory.MemoryCache

data class CacheKeys(
  val placeholderMemoryCacheKey: MemoryCache.Key?,
  val memoryCacheKey: MemoryCache.Key?,
  val diskCacheKey: String,
)

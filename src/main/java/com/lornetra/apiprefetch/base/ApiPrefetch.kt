package com.lornetra.apiprefetch.base

import com.lornetra.apiprefetch.homepage.HomePageOptions

/**
 * Base class for prefetchers; T must be an Options subtype.
 */
abstract class ApiPrefetch<T : Options>(
    val options: HomePageOptions,
) {
    val lazyFirst by lazy { }

    val lazySecond by lazy { }

}

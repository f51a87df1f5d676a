/*
 * Abstract prefetch base holding homepage options and two storage handles, each built lazily on
 * its first .value access.
 */
package com.lornetra.apiprefetch.base

import android.content.Context
import com.lornetra.modules.base.ContextProvider
import com.lornetra.modules.base.StorageManager
import com.tencent.mmkv.MMKV
import com.lornetra.apiprefetch.homepage.HomePageOptions

abstract class ApiPrefetch<T : Options>(
    val options: HomePageOptions,
) {
    val lazyFirst = lazy {
        try {
            StorageManager.ensureInitialized()
            MMKV.defaultMMKV()
        } catch (e: Throwable) {
            null
        }
    }

    val lazySecond = lazy {
        ContextProvider.getInstance().appContext.getSharedPreferences("Zepto", Context.MODE_PRIVATE)
    }

}

/*
 * Initializes MMKV once from ContextProvider's app context, using double-checked locking, and then
 * opens the named key-value store that holds the fetched configuration.
 */
package com.lornetra.modules.base

import com.tencent.mmkv.MMKV

object StorageManager {
    private val lock = Any()

    fun ensureInitialized() {
        if (MMKV.getRootDir() != null) return
        synchronized(lock) {
            if (MMKV.getRootDir() == null)
                MMKV.initialize(ContextProvider.getInstance().appContext)
        }
    }

    fun getConfigStore(): MMKV {
        ensureInitialized()
        return MMKV.mmkvWithID("zepto_app_config")
    }
}

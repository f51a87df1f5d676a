/*
 * getMmkvStore initializes MMKV only while its root directory is still unset, so repeated calls
 * reuse one setup. It then returns the process-wide default store.
 */
package com.lornetra.ArkonGesture

import com.facebook.react.bridge.ReactApplicationContext
import com.tencent.mmkv.MMKV

/**
 * Gives the store that Arkon's launch-time flags are written to.
 */
internal object ArkonController {

    // Null when MMKV cannot be started, e.g. its native library is missing.
    fun getMmkvStore(context: ReactApplicationContext): MMKV? = runCatching {
        if (MMKV.getRootDir() == null) MMKV.initialize(context)
        MMKV.defaultMMKV()
    }.getOrNull()
}

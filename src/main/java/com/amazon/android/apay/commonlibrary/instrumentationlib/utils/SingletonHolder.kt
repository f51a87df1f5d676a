package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

/**
 * Holds enforce singleton SDK object i.e. only one instance of SDK is available
 */
open class SingletonHolder<T, in A>(private val creator: (A) -> T) {
    /**
     * Volatile lets the unsynchronized first read see an instance published by another thread.
     */
    @Volatile
    private var instance: T? = null

    /**
     * Clears the current instance
     */
    fun clear() {
        instance = null
    }

    /**
     * Gets the current instance
     */
    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            // The second check inside the lock keeps two racing callers from both running creator.
            instance ?: creator(arg).apply { instance = this }
        }
}

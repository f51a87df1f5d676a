/*
 * Lazily creates one shared holder with double-checked locking; appContext must be assigned before
 * it is first read, or lateinit throws.
 */
package com.lornetra.modules.base

import android.content.Context

class ContextProvider {

    lateinit var appContext: Context

    companion object {
        @Volatile
        private var INSTANCE: ContextProvider? = null

        fun getInstance(): ContextProvider {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ContextProvider().also { INSTANCE = it }
            }
        }
    }

}

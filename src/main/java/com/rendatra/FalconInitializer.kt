/*
 * Stores the application context rather than the passed one, and replaces FalconConfig.instance
 * with a fresh default on every call.
 */
package com.rendatra

import android.content.Context

object FalconInitializer {
    fun initialize(context: Context) {
        FalconContextContainer.context = context.applicationContext
        FalconConfig.instance = FalconConfig()
    }
}

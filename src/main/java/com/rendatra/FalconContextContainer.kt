/*
 * A volatile holder, so a context written on one thread is seen by readers on others; it is null
 * until set.
 */
package com.rendatra

import android.content.Context

/**
 * The application context that the SDK's helpers read; set by FalconInitializer and the
 * dismiss receiver.
 */
object FalconContextContainer {
    @Volatile
    var context: Context? = null
}

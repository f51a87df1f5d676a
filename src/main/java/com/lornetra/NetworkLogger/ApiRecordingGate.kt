/*
 * Volatile, so a change made on one thread is seen by interceptors running on other threads.
 */
package com.lornetra.NetworkLogger

/**
 * Whether ApiRecordingInterceptor looks at calls; closed until something opens it.
 */
object ApiRecordingGate {
    @Volatile
    var shouldIntercept: Boolean = false
}

/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.lornetra.dynamicPerfOverlay.metrics

/**
 * Told of a frame slower than the jank threshold, with the wall-clock time (ms) the frame ended.
 */
fun interface JankBreachListener {
    fun onJankThresholdBreach(timestampMs: Double)
}

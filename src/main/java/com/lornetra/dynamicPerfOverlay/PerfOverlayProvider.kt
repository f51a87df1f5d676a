/*
 * One Choreographer frame callback drives both the on-screen readout and sample collection. It
 * reposts itself each frame while overlayRunning or collecting is set, and stops once both are
 * off. Each gap between frames is shown on the overlay, stored while collecting, and checked
 * against the jank threshold. Views are touched only on the main thread through onMain, and the
 * sample and checkpoint lists share the object lock.
 */
package com.lornetra.dynamicPerfOverlay

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lornetra.dynamicPerfOverlay.metrics.JankBreachListener
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale

/**
 * The performance overlay that NativePerfOverlay and PerfOverlayBootstrap load by name: frame
 * times from the main thread's Choreographer, shown in a small view on the activity and, while
 * collecting, kept in memory with the marks until dumped as JSON.
 */
object PerfOverlayProvider {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Pairs of wall-clock time in ms and frame duration in ms.
     */
    private val samples = mutableListOf<Pair<Double, Double>>()
    private val checkpoints = mutableListOf<Triple<String, String, Double>>()
    private var overlayView: TextView? = null
    @Volatile private var overlayRunning = false
    @Volatile private var collecting = false
    /**
     * Zero means there is no earlier frame, so the first frame after a start or restart yields no
     * sample.
     */
    private var lastFrameNanos = 0L
    private var jankThresholdMs = 0L
    private var jankListener: JankBreachListener? = null

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (!overlayRunning && !collecting) return
            // Frames at 1_000_000_000 and 1_016_700_000 ns give 16.7 ms.
            if (lastFrameNanos != 0L) onFrame((frameTimeNanos - lastFrameNanos) / 1_000_000.0)
            lastFrameNanos = frameTimeNanos
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    private fun onFrame(frameMs: Double) {
        val now = System.currentTimeMillis().toDouble()
        if (collecting) synchronized(this) { samples.add(now to frameMs) }
        overlayView?.text = String.format(Locale.US, "%.1f ms", frameMs)
        // A threshold of 0 turns the check off; with a threshold of 16, a 16.7 ms frame is
        // reported.
        if (jankThresholdMs > 0 && frameMs > jankThresholdMs) jankListener?.onJankThresholdBreach(now)
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private fun watchFrames() = onMain {
        // The reset keeps a gap measured from an old frame out of the data. Removing the callback
        // before posting keeps a single chain of callbacks when start is called repeatedly.
        lastFrameNanos = 0L
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun startOverlay(activity: Any, runtimeExecutor: Any?) {
        // Throws ClassCastException for anything that is not an Activity.
        val host = activity as Activity
        onMain {
            // The view is made only once; a second start only resets frame watching.
            if (overlayView == null) {
                overlayView = TextView(host).apply {
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.argb(200, 0, 0, 0))
                    setPadding(12, 6, 12, 6)
                    text = "-- ms"
                }
                host.addContentView(overlayView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            }
            overlayRunning = true
            watchFrames()
        }
    }

    fun stopOverlay() = onMain {
        overlayRunning = false
        overlayView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlayView = null
    }

    fun isOverlayRunning(): Boolean = overlayRunning

    fun startCollection(context: Any, runtimeExecutor: Any?) {
        collecting = true
        watchFrames()
    }

    fun stopCollection() {
        // Frame watching goes on while the overlay runs, and gathered samples are kept until
        // clearSamples.
        collecting = false
    }

    fun isCollecting(): Boolean = collecting

    fun mark(name: String, metadataJson: String) {
        synchronized(this) { checkpoints.add(Triple(name, metadataJson, System.currentTimeMillis().toDouble())) }
    }

    /**
     * Metadata that JSONTokener can read, such as {"a":1}, is nested as JSON, and anything it
     * fails on is kept as the original string.
     */
    fun dumpSamplesJson(): String = synchronized(this) {
        JSONObject()
            .put("samples", JSONArray(samples.map { (t, frameMs) -> JSONObject().put("t", t).put("frameMs", frameMs) }))
            .put("checkpoints", JSONArray(checkpoints.map { (name, metadata, t) ->
                JSONObject().put("name", name).put("t", t)
                    .put("metadata", runCatching { JSONTokener(metadata).nextValue() }.getOrDefault(metadata))
            }))
            .toString()
    }

    fun clearSamples() = synchronized(this) {
        samples.clear()
        checkpoints.clear()
    }

    fun sampleCount(): Int = synchronized(this) { samples.size }

    fun checkpointCount(): Int = synchronized(this) { checkpoints.size }

    fun setJankThresholdMs(thresholdMs: Long, listener: Any?) {
        jankThresholdMs = thresholdMs
        // A null listener clears the listener; an object that is not a JankBreachListener throws
        // ClassCastException.
        jankListener = listener as JankBreachListener?
    }
}

/*
 * Keeps running statistics over bandwidth samples in kbps. Each accepted sample updates an
 * all-time and a five-minute-window geometric exponential average, along with matching arithmetic
 * sums, and then triggers sampleCallback. All of this state lives in the singleton, and addSample
 * and computeAverages lock on it. addSample prunes expired samples first and rebuilds the window
 * average from the samples that remain.
 */
package com.lornetra.performancemode.performanceClasses

import android.os.SystemClock
import com.lornetra.performancemode.PerformanceThrottleTask
import timber.log.Timber
import kotlin.math.exp
import kotlin.math.ln

object NetworkBandwidthAggregator {
    /**
     * timestamp is the elapsedRealtime value in milliseconds taken in addSample, and pruning
     * compares against it.
     */
    data class BandwidthSample(val bandwidthKbps: Double, val timestamp: Long, val duration: Long)

    private val samples = mutableListOf<BandwidthSample>()

    @JvmField
    val decay: Lazy<Double> = lazy { BandwidthAggregatorFactory(2).invoke() as Double }

    private val recentAverage by lazy { BandwidthAggregatorFactory(0).invoke() as ExponentialGeometricAverage }
    private val cumulativeAverage by lazy { BandwidthAggregatorFactory(1).invoke() as ExponentialGeometricAverage }


    /**
     * totalBandwidth and sampleCount are never reduced, so they give the all-time mean;
     * windowBandwidthSum is reduced on each prune so it stays in step with samples.
     */
    private var totalBandwidth = 0.0
    private var sampleCount = 0
    private var windowBandwidthSum = 0.0
    var sampleCallback: PerformanceThrottleTask? = null

    /**
     * Set when the object is initialized, so the first prune can run only five minutes after that.
     */
    private var lastPruneTime = SystemClock.elapsedRealtime()

    private const val FIVE_MINUTES = 5 * 60 * 1000

    fun pruneOldSamples(currentTimestamp: Long): Int {
        // Pruning runs at most once per five-minute window
        if (lastPruneTime >= (currentTimestamp - FIVE_MINUTES)) {
            return 0
        }

        var currentActiveEvtIdx = 0
        var removedWindowBandwidthSum = 0.0
        var removedSamples = 0
        samples.removeIf {
            // Only samples strictly older than five minutes are removed; one exactly 300,000 ms
            // old stays.
            if (it.timestamp < (currentTimestamp - FIVE_MINUTES)) {
                currentActiveEvtIdx = currentActiveEvtIdx + 1
                removedWindowBandwidthSum += it.bandwidthKbps
                removedSamples += 1
                return@removeIf true
            } else {
                return@removeIf false
            }
        }
        if (currentActiveEvtIdx > 0) {
            // Resetting count to 0 makes the replay's first update take the oldest remaining
            // sample unchanged.
            recentAverage.count = 0
            recentAverage.average = -1.0

            windowBandwidthSum -= removedWindowBandwidthSum

            // Rebuild the recent average from the samples still in the window
            for (sample in samples) {
                recentAverage.update(sample.bandwidthKbps)
            }
        }
        // Stamped even when nothing was removed, so the next attempt waits another full five
        // minutes.
        lastPruneTime = currentTimestamp
        return removedSamples
    }


    @Synchronized
    fun addSample(bandwidthKbps: Double, duration: Long) {
        if (bandwidthKbps < 1) return // Skip invalid samples

        val currentTimestamp = SystemClock.elapsedRealtime()
        val sample = BandwidthSample(bandwidthKbps, currentTimestamp, duration)

        //Remove any samples older than 5 mins
        val prunedSamples = pruneOldSamples(currentTimestamp)

        samples.add(sample)
        cumulativeAverage.update(bandwidthKbps)
        recentAverage.update(bandwidthKbps)

        totalBandwidth += bandwidthKbps
        sampleCount++
        windowBandwidthSum += bandwidthKbps

        val averages = computeAverages()
        Timber.tag("PSP").d("Added sample: %.2f kbps, exp cumulative: %.2f kbps, exp recent: %.2f kbps, arith cumulative: %.2f kbps, arith recent: %.2f kbps, sample count: %d, removed: %d",
            bandwidthKbps, averages.cumulativeExponential, averages.recentExponential, averages.cumulativeArithmetic, averages.recentArithmetic, samples.size, prunedSamples)

        sampleCallback?.invoke()
    }

    // -1 returned if low number of samples
    @Synchronized
    fun computeAverages(): BandwidthAverages {
        val geomCumulative = cumulativeAverage.average
        val geomRecent = if (samples.size < 3) -1.0 else recentAverage.average
        val arithCumulative = if (sampleCount > 0) totalBandwidth / sampleCount else -1.0
        val arithRecent = if (samples.size < 3) -1.0 else windowBandwidthSum / samples.size

        return BandwidthAverages(geomCumulative, geomRecent, arithCumulative, arithRecent)
    }

    /**
     * Smooths log values, so the average is a weighted geometric mean. window is ceil(1 /
     * smoothingFactor): 0.3 gives 4, and 0 never leaves the warm-up branch.
     */
    class ExponentialGeometricAverage(private val smoothingFactor: Double) {
        private val window: Int = if (smoothingFactor == 0.0) Integer.MAX_VALUE else Math.ceil(1 / smoothingFactor).toInt()
        var count = 0
        var average: Double = -1.0

        fun update(sampleMeasurement: Double) {
            // With count 0 this is the log of -1, which is NaN, but that branch never reads it.
            val emaLog = ln(average)
            val scale = smoothingFactor
            val sampleLog = ln(sampleMeasurement)
            val weight = 1 - scale

            // Once count passes window, each sample gets the fixed log-space weight
            // smoothingFactor.
            if (count > window) {
                val weightedEmaLog = emaLog * weight
                val weightedSampleLog = sampleLog * scale
                val newEmaLog = weightedEmaLog + weightedSampleLog
                val newAverage = exp(newEmaLog)
                average = newAverage

            } else if (count > 0) {
                // Warm-up weights grow with count. With factor 0.1 and count 1 the weights are
                // 0.45 and 0.55, so average 100 and sample 400 give about 214.
                val adjustedWeight = weight * count / (count + 1)
                val adjustedSampleWeight = 1 - adjustedWeight
                val weightedEmaLog = emaLog * adjustedWeight
                val weightedSampleLog = sampleLog * adjustedSampleWeight
                val newEmaLog = weightedEmaLog + weightedSampleLog
                val newAverage = exp(newEmaLog)
                average = newAverage

            } else {
                average = sampleMeasurement
            }

            count += 1
        }
    }
}

/*
 * Handles uncaught exceptions for a host Activity: when the throwable's text mentions the library
 * package, it records a CrashOccurred metric and a crash log tagged with stitchingId, then
 * finishes the Activity. The default handler that existed at construction is saved, put back as
 * the default and handed the same crash, so the app's own crash handling still runs. tearDown
 * clears all three references.
 */
package com.amazon.android.apay.commonlibrary.commonlib.exception

import android.app.Activity
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil

class ApayUncaughtExceptionHandler(var context: Activity? = null, var stitchingId: String? = null) :
    Thread.UncaughtExceptionHandler {
    var prevDefaultExceptionHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
        private set

    fun tearDown() {
        context = null
        prevDefaultExceptionHandler = null
        stitchingId = null
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            if (throwable.toString().contains("com.amazon.android.apay.commonlibrary")) {
                InstrumentUtil.addMetricEvent(
                    "CrashOccurred",
                    "BusinessMetrics",
                    stitchingId
                )
                InstrumentUtil.logCrashEvents(throwable, stitchingId)
            }
            context?.finish()
        } catch (e: Exception) {
            // The previous handler still gets the crash in finally
        } finally {
            // This runs in finally, so the previous handler is restored and still gets the crash
            // even when the metrics or finish() throw.
            Thread.setDefaultUncaughtExceptionHandler(prevDefaultExceptionHandler)
            prevDefaultExceptionHandler?.uncaughtException(thread, throwable)
        }
    }
}

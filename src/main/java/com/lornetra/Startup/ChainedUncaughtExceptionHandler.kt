package com.lornetra.Startup

import io.sentry.SentryLevel
import io.sentry.android.core.AndroidLogger

/**
 * Kind 0 checks the crash for a broken JS bundle and then chains to the previous handler;
 * any other kind logs the error through the given Sentry logger.
 */
class ChainedUncaughtExceptionHandler(
    private val delegate: Any?,
    val kind: Int
) : Thread.UncaughtExceptionHandler {
    companion object {
        fun addCustomExceptionHandler() {
            Thread.setDefaultUncaughtExceptionHandler(
                ChainedUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), 0)
            )
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        when (kind) {
            0 -> {
                try {
                    // Failures in the bundle check are swallowed so the previous handler still
                    // receives the crash.
                    GlobalUncaughtExceptionHandler.handleCppException(throwable)
                } catch (e: Exception) {
                }
                (delegate as Thread.UncaughtExceptionHandler?)
                    ?.uncaughtException(thread, throwable)
            }

            else -> {
                (delegate as AndroidLogger).log(
                    SentryLevel.ERROR,
                    "Error during frames measurements.",
                    throwable
                )
            }
        }
    }
}

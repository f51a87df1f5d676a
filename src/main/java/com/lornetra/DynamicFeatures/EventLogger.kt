/*
 * Passes the event name and its string parameters unchanged to LogEventUseCase.logEvent and adds
 * nothing of its own.
 */
package com.lornetra.DynamicFeatures

import com.lornetra.modules.event.domain.LogEventUseCase

/**
 * Sends the dynamic feature flow's statuses through the app's event pipeline.
 */
object EventLogger {
    fun logEvent(eventName: String, params: Map<String, String>) {
        LogEventUseCase.logEvent(eventName, params)
    }
}

/*
 * Declares the tracking hooks an implementer supplies: one records an event with a JSON object of
 * values, and two report a throwable together with descriptive strings about where and why it
 * occurred.
 */
package `in`.dortarix.hyperutil

import org.json.JSONObject

interface TrackerCallback {
    fun track(
        location: String,
        type: String,
        prefix: String,
        suffix: String,
        name: String,
        values: JSONObject
    )

    fun trackException(
        tag: String,
        opPhase: String,
        errorType: String,
        errorMessage: String,
        throwable: Throwable
    )

    fun trackAndLogException(
        label: String,
        subLabel: String,
        reason: String,
        originVal: String,
        originFn: String,
        throwable: Throwable
    )
}

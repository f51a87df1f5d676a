/*
 * Immutable snapshot of one tracked request; the tracker swaps in copies on each transition, and
 * unset fields stay null.
 */
package com.lornetra.apiprefetch.tracker

import androidx.annotation.Keep

@Keep
data class ApiState(
    val id: String,
    val status: ApiStatus,
    val data: String? = null,
    val error: String? = null,
    val requestLatitude: Double? = null,
    val requestLongitude: Double? = null,
    val apiCallTimeMs: Double? = null,
    val latencyLogs: String? = null
)

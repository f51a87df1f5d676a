package com.lornetra.apiprefetch.tracker

import androidx.annotation.Keep

/**
 * Represents the lifecycle of an API request.
 */
@Keep
enum class ApiStatus {
    /**
     * Never stored; only returned for ids absent from the map.
     */
    NOT_STARTED,
    IN_PROGRESS,
    SUCCESS,
    ERROR
}

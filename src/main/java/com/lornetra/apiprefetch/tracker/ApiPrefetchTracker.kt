/*
 * Keeps an in-memory record of request state keyed by id, held in one map inside the companion
 * object, so every caller shares the same entries. start creates an IN_PROGRESS entry holding the
 * request coordinates. moveToSuccess and moveToError then replace that entry with a copy that
 * carries the outcome. The getters read single fields by id. clear drops the entry, after which
 * the getters behave as if the id had never started.
 */
package com.lornetra.apiprefetch.tracker

import androidx.annotation.Keep

/**
 * ApiPrefetchTracker observes the API lifecycle and exposes APIs for
 * querying events using ApiState.
 */
@Keep
class ApiPrefetchTracker {

    companion object {

        /** Internal map to store API states */
        private val _apiMap = mutableMapOf<String, ApiState>()
        @JvmStatic
        @Keep
        fun getApiStateStatus(id: String): String {
            // An unknown or cleared id reports NOT_STARTED by name; otherwise the stored status
            // name is returned, e.g. "IN_PROGRESS" right after start.
            return _apiMap[id]?.status?.name ?: ApiStatus.NOT_STARTED.name
        }

        @JvmStatic
        @Keep
        fun getApiStateRequestLatitude(id: String): Double? {
            return _apiMap[id]?.requestLatitude
        }

        @JvmStatic
        @Keep
        fun getApiStateRequestLongitude(id: String): Double? {
            return _apiMap[id]?.requestLongitude
        }

        @JvmStatic
        @Keep
        fun getApiStateData(id: String): String? {
            return _apiMap[id]?.data
        }

        @JvmStatic
        @Keep
        fun getApiStateError(id: String): String? {
            return _apiMap[id]?.error
        }

        @JvmStatic
        @Keep
        fun getApiStateApiCallTimeMs(id: String): Double? {
            return _apiMap[id]?.apiCallTimeMs
        }

        @JvmStatic
        @Keep
        fun getApiStateLatencyLogs(id: String): String? {
            return _apiMap[id]?.latencyLogs
        }

        @JvmStatic
        @Keep
        fun clear(id: String) {
            _apiMap.remove(id)
        }

        @JvmStatic
        @Keep
        fun start(id: String, lat: Double?, lng: Double?) {
            val apiState = ApiState(
                id = id,
                status = ApiStatus.IN_PROGRESS,
                requestLatitude = lat,
                requestLongitude = lng
            )
            // Overwrites any existing entry for the id, so restarting discards earlier data, error
            // and timing.
            _apiMap[id] = apiState
        }

        @JvmStatic
        @Keep
        fun moveToSuccess(id: String, data: String, apiCallTimeMs: Double?, latencyLogs: String?) {
            // Ids that were never started, or were cleared, are ignored here rather than gaining a
            // new entry.
            val currentState = _apiMap[id] ?: return
            // Fields not named here, such as the coordinates and any earlier error, carry over
            // from the current entry.
            _apiMap[id] = currentState.copy(status = ApiStatus.SUCCESS, data = data, apiCallTimeMs = apiCallTimeMs, latencyLogs = latencyLogs)
        }

        @JvmStatic
        @Keep
        fun moveToError(id: String, error: String) {
            val currentState = _apiMap[id] ?: return
            // Data and timing from an earlier success stay in the copy unchanged.
            _apiMap[id] = currentState.copy(status = ApiStatus.ERROR, error = error)
        }
    }

}

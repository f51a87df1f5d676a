/*
 * A React Native module that lets JavaScript wait for, read and clear prefetched API results kept
 * in ApiPrefetchTracker under a request id. awaitAndGetPrefetchResult launches a coroutine that
 * runs awaitApiResult, which polls the tracker's status every 50 ms for up to 4000 ms. It builds a
 * result map with a lowercase status, the JSON data converted by convertJsonToMap and
 * convertJsonToArray, and coordinate and latency fields from addCoordinatesToResponse. In the code
 * shown, failures are resolved as maps with status "error" and the promise is never rejected.
 * getApiPrefetchState and clearPrefetchData read or clear the same tracker entry synchronously.
 */
package com.lornetra.prefetchmodule

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lornetra.NativeApiPrefetchSpec
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.apiprefetch.tracker.ApiPrefetchTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import timber.log.Timber

class LayoutPrefetchModule(reactContext: ReactApplicationContext) : NativeApiPrefetchSpec(reactContext) {

    companion object {
        const val NAME = "NativeApiPrefetch"
        /**
         * Total time awaitApiResult waits for a request to leave IN_PROGRESS before answering with
         * status "timeout".
         */
        private const val TIMEOUT_MS = 4000L
        /**
         * Sleep between status checks while the tracker reports IN_PROGRESS.
         */
        private const val POLL_INTERVAL_MS = 50L
        private const val TAG = "PREFETCHLOGIC"
    }

    override fun getName(): String = NAME

    /**
     * Add coordinate and latency data to a result map
     */
    private fun addCoordinatesToResponse(resultMap: WritableMap, requestId: String) {
        // Each field is read from the tracker on its own, and every missing value is written as an
        // explicit null, so JavaScript always sees all four keys.
        val requestLatitude = ApiPrefetchTracker.getApiStateRequestLatitude(requestId)
        val requestLongitude = ApiPrefetchTracker.getApiStateRequestLongitude(requestId)
        val apiCallTimeMs = ApiPrefetchTracker.getApiStateApiCallTimeMs(requestId)
        val latencyLogs = ApiPrefetchTracker.getApiStateLatencyLogs(requestId)

        if (requestLatitude != null) {
            resultMap.putDouble("requestLatitude", requestLatitude)
        } else {
            resultMap.putNull("requestLatitude")
        }

        if (requestLongitude != null) {
            resultMap.putDouble("requestLongitude", requestLongitude)
        } else {
            resultMap.putNull("requestLongitude")
        }

        // Add latency data
        if (apiCallTimeMs != null) {
            resultMap.putDouble("apiCallTimeMs", apiCallTimeMs)
        } else {
            resultMap.putNull("apiCallTimeMs")
        }

        if (latencyLogs != null) {
            resultMap.putString("latencyLogs", latencyLogs)
        } else {
            resultMap.putNull("latencyLogs")
        }
    }

    /**
     * Poll the tracker until the request settles, the iteration limit is hit or the timeout elapses
     */
    private suspend fun awaitApiResult(requestId: String, timeout: Long): WritableMap {
        // With the defaults this is 4000 / 50 + 20 = 100 passes. Each IN_PROGRESS pass sleeps 50
        // ms, so 100 passes need at least 5000 ms, and withTimeoutOrNull usually ends the wait
        // first.
        val maxIterations = (timeout / POLL_INTERVAL_MS).toInt() + 20

        // withTimeoutOrNull yields null when the time runs out, and the elvis branch below turns
        // that null into the timeout map.
        return withTimeoutOrNull(timeout) {
            var iterationCount = 0

            while (iterationCount < maxIterations) {
                iterationCount++
                val status = ApiPrefetchTracker.getApiStateStatus(requestId)

                // Every status except IN_PROGRESS returns at once. Only IN_PROGRESS sleeps and
                // loops again.
                when (status) {
                    "SUCCESS" -> {
                        val data = ApiPrefetchTracker.getApiStateData(requestId)
                        val resultMap = Arguments.createMap().apply {
                            putString("status", "success")
                            // When the tracker holds no data, the map carries only status
                            // "success" and no "data" key.
                            data?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    putMap("data", convertJsonToMap(jsonObject))
                                    Timber.tag(TAG).d("PREFETCHLOGIC Successfully returned data for $requestId")
                                } catch (e: Exception) {
                                    Timber.tag(TAG).e(e, "PREFETCHLOGIC Error parsing data")
                                    putString("error", "Failed to parse data: ${e.message}")
                                }
                            }
                        }
                        // Coordinates and latency are added to every outcome, so callers read
                        // these fields the same way whatever the status.
                        addCoordinatesToResponse(resultMap, requestId)
                        return@withTimeoutOrNull resultMap
                    }

                    "ERROR" -> {
                        val error = ApiPrefetchTracker.getApiStateError(requestId)
                        val resultMap = Arguments.createMap().apply {
                            putString("status", "error")
                            putString("error", error ?: "Unknown error")
                        }
                        addCoordinatesToResponse(resultMap, requestId)
                        Timber.tag(TAG).d("PREFETCHLOGIC Returning error for $requestId: $error")
                        return@withTimeoutOrNull resultMap
                    }

                    "SKIPPED" -> {
                        val error = ApiPrefetchTracker.getApiStateError(requestId)
                        val resultMap = Arguments.createMap().apply {
                            putString("status", "skipped")
                            putString("error", error ?: "Skipped")
                        }
                        addCoordinatesToResponse(resultMap, requestId)
                        Timber.tag(TAG).d("PREFETCHLOGIC Prefetch skipped for $requestId: $error")
                        return@withTimeoutOrNull resultMap
                    }

                    "NOT_STARTED" -> {
                        // NOT_STARTED is reported to JavaScript as "no_prefetch", the same status
                        // used for unrecognised values below.
                        val resultMap = Arguments.createMap().apply {
                            putString("status", "no_prefetch")
                        }
                        addCoordinatesToResponse(resultMap, requestId)
                        Timber.tag(TAG).d("PREFETCHLOGIC No prefetch started for $requestId")
                        return@withTimeoutOrNull resultMap
                    }

                    "IN_PROGRESS" -> {
                        // This delay is the suspension point where the timeout can cancel the
                        // loop.
                        delay(POLL_INTERVAL_MS)
                        // Continue polling
                    }

                    else -> {
                        // Any other status value, such as one the tracker has no entry for, is
                        // treated as if no prefetch had happened.
                        val resultMap = Arguments.createMap().apply {
                            putString("status", "no_prefetch")
                        }
                        addCoordinatesToResponse(resultMap, requestId)
                        Timber.tag(TAG).d("PREFETCHLOGIC Unknown status for $requestId: $status")
                        return@withTimeoutOrNull resultMap
                    }
                }
            }

            // Max iterations exceeded
            val resultMap = Arguments.createMap().apply {
                // This is reached only if all maxIterations passes saw IN_PROGRESS before the
                // timeout fired.
                putString("status", "error")
                putString("error", "Max polling iterations ($maxIterations) exceeded")
            }
            addCoordinatesToResponse(resultMap, requestId)
            Timber.tag(TAG).e("PREFETCHLOGIC Max iterations exceeded for $requestId")
            return@withTimeoutOrNull resultMap
        } ?: Arguments.createMap().apply {
            putString("status", "timeout")
            putString("error", "Prefetch timed out after ${timeout}ms")
            addCoordinatesToResponse(this, requestId)

            Timber.tag(TAG).d("PREFETCHLOGIC Timeout waiting for $requestId")
        }
    }

    /**
     * Convert JSONArray to WritableArray
     */
    private fun convertJsonToArray(jsonArray: org.json.JSONArray): com.facebook.react.bridge.WritableArray {
        val array = Arguments.createArray()

        for (i in 0 until jsonArray.length()) {
            // org.json stores numbers as Integer, Long or Double. A number too large for Int, such
            // as 3000000000, becomes a Long, matches none of the typed branches and is pushed as
            // the string "3000000000".
            when (val value = jsonArray.get(i)) {
                is JSONObject -> array.pushMap(convertJsonToMap(value))
                is org.json.JSONArray -> array.pushArray(convertJsonToArray(value))
                is String -> array.pushString(value)
                is Int -> array.pushInt(value)
                is Double -> array.pushDouble(value)
                is Boolean -> array.pushBoolean(value)
                // JSONObject.NULL is matched by equality, so a JSON null becomes a real null in
                // the array rather than the text "null".
                JSONObject.NULL -> array.pushNull()
                else -> array.pushString(value.toString())
            }
        }

        return array
    }

    /**
     * Convert JSONObject to WritableMap for React Native
     */
    private fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
        val map = Arguments.createMap()
        // Keys come out in whatever order the JSONObject iterates them, so the order of the source
        // JSON is not guaranteed in the map.
        val keys = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            // Uses the same type rules as convertJsonToArray, so nested objects and arrays are
            // converted recursively to any depth.
            when (val value = jsonObject.get(key)) {
                is JSONObject -> map.putMap(key, convertJsonToMap(value))
                is org.json.JSONArray -> map.putArray(key, convertJsonToArray(value))
                is String -> map.putString(key, value)
                is Int -> map.putInt(key, value)
                is Double -> map.putDouble(key, value)
                is Boolean -> map.putBoolean(key, value)
                JSONObject.NULL -> map.putNull(key)
                else -> map.putString(key, value.toString())
            }
        }

        return map
    }

    /**
     * Main entry point
     */
    override fun awaitAndGetPrefetchResult(requestId: String, promise: Promise) {
        try {
            Timber.tag(TAG).d("PREFETCHLOGIC awaitAndGetPrefetchResult called for requestId: $requestId")
            // The call returns at once, and the promise is settled later from the coroutine. The
            // launch happens only when syncScope is non-null.
            AppCoroutineManager.syncScope?.launch {
                try {
                    val result = awaitApiResult(requestId, TIMEOUT_MS)
                    promise.resolve(result)
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "PREFETCHLOGIC Error waiting for result")
                    val errorMap = Arguments.createMap().apply {
                        putString("status", "error")
                        putString("error", "Unexpected error: ${e.message}")
                    }
                    promise.resolve(errorMap)
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "PREFETCHLOGIC Error launching coroutine")
            val errorMap = Arguments.createMap().apply {
                putString("status", "error")
                putString("error", "Failed to launch: ${e.message}")
            }
            promise.resolve(errorMap)
        }
    }

    override fun clearPrefetchData(id: String) {
        // After this the tracker entry is cleared, and a later await for the same id gets whatever
        // status the tracker then reports.
        ApiPrefetchTracker.clear(id)
        Timber.tag(TAG).d("PREFETCHLOGIC Cleared prefetch data for $id")
    }

    // State retrieval methods using ApiPrefetchTracker
    override fun getApiPrefetchState(id: String): WritableMap {
        val status = ApiPrefetchTracker.getApiStateStatus(id)
        val data = ApiPrefetchTracker.getApiStateData(id)
        val error = ApiPrefetchTracker.getApiStateError(id)
        val requestLatitude = ApiPrefetchTracker.getApiStateRequestLatitude(id)
        val requestLongitude = ApiPrefetchTracker.getApiStateRequestLongitude(id)
        val apiCallTimeMs = ApiPrefetchTracker.getApiStateApiCallTimeMs(id)
        val latencyLogs = ApiPrefetchTracker.getApiStateLatencyLogs(id)

        return Arguments.createMap().apply {
            // Unlike awaitApiResult, the tracker's raw status string is passed through unchanged,
            // and it is not mapped to lowercase.
            putString("status", status)
            // Data is returned here as the raw string, not parsed, so callers must parse the JSON
            // themselves.
            if (data != null) putString("data", data) else putNull("data")
            if (error != null) putString("error", error) else putNull("error")
            if (requestLatitude != null) putDouble("requestLatitude", requestLatitude) else putNull("requestLatitude")
            if (requestLongitude != null) putDouble("requestLongitude", requestLongitude) else putNull("requestLongitude")
            if (apiCallTimeMs != null) putDouble("apiCallTimeMs", apiCallTimeMs) else putNull("apiCallTimeMs")
            if (latencyLogs != null) putString("latencyLogs", latencyLogs) else putNull("latencyLogs")
        }
    }
}

/*
 * Prefetches the homepage layout in the background and reports each outcome to ApiPrefetchTracker
 * under options.requestKey. execute launches a coroutine that checks the stored data, resolves
 * coordinates, marks the request as started, and builds the headers and JSON body. It then passes
 * these to fetchApi, which checks them and builds a POST. sendPrefetchRequest runs that POST and
 * counts it as a success only when storeServiceableResponse is present. Early exits before start
 * call moveToError without a start entry, and exceptions that escape these steps are caught in
 * execute and reported as errors.
 */
package com.lornetra.apiprefetch.homepage

import android.os.SystemClock
import com.facebook.react.modules.network.OkHttpClientProvider
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.Startup.network.NetworkUtils
import com.lornetra.apiprefetch.base.ApiPrefetch
import com.lornetra.apiprefetch.base.HeaderField
import com.lornetra.apiprefetch.tracker.ApiPrefetchTracker
import com.lornetra.apiprefetch.utils.AddressDistanceHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

class HomepageApiPrefetch(options: HomePageOptions) : ApiPrefetch<HomePageOptions>(options) {

  fun execute() {
    AppCoroutineManager.launch {
      try {
        // Both the stored-data check and the location fallback read this same lazyFirst value, and
        // the prefetch cannot go on without it.
        val mmkv = lazyFirst.value
        if (mmkv == null) {
          ApiPrefetchTracker.moveToError(options.requestKey, "MMKV is null")
          return@launch
        }

        if (!AddressDistanceHelper.shouldPrefetchEarly(mmkv)) {
          Timber.d("PREFETCHLOGIC Skipping prefetch: No stored addresses and no location access")
          ApiPrefetchTracker.moveToError(options.requestKey, "No stored addresses")
          return@launch
        }

        // Location is resolved before start so that the tracker records the coordinates that are
        // actually used, which may be null.
        val resolvedLocation = resolveLocation()
        ApiPrefetchTracker.start(
          options.requestKey,
          resolvedLocation.latitude,
          resolvedLocation.longitude,
        )
        val sharedPref = lazySecond.value
        // A missing token becomes an empty string, and fetchApi then rejects it with "Access token
        // is empty".
        val accessToken = sharedPref.getString("accessToken", "") ?: ""

        val headers =
          HomePageRequestBuilder.buildRequestHeaders(options, accessToken, mmkv, sharedPref)
        val requestBody =
          HomePageRequestBuilder.buildRequestBody(resolvedLocation, mmkv, sharedPref)
        // A network failure thrown by the blocking call inside fetchApi is caught by the catch
        // block below.
        fetchApi(headers, requestBody, accessToken)
      } catch (e: Exception) {
        ApiPrefetchTracker.moveToError(options.requestKey, "Error in prefetch logic" + e.message)
        Timber.tag("PREFETCH").e(e, "Error in prefetch logic")
      }
    }
  }

  @Suppress("SwallowedException")
  private suspend fun fetchApi(
    headers: List<HeaderField>,
    requestBody: JSONObject?,
    accessToken: String,
  ) {
    val baseUrl = NetworkUtils.getLmsBaseUrl()

    // The checks run in order and only the first failure is reported. For example, an empty base
    // URL hides a missing token.
    val error =
      when {
        baseUrl.isEmpty() -> "Base URL is empty"
        accessToken.isEmpty() -> "Access token is empty"
        requestBody == null -> "Request body is null"
        else -> null
      }

    if (error != null) {
      ApiPrefetchTracker.moveToError(options.requestKey, error)
      return
    }

    // requestBody cannot be null here, because a null body already ended the method above.
    val body = requestBody.toString().toRequestBody(jsonMediaType)

    // The path is appended straight onto baseUrl with no separator added.
    val request = Request.Builder().url("${baseUrl}v2/get_page").post(body).apply {
      headers.forEach { header -> addHeader(header.key, header.value) }
    }.build()

    sendPrefetchRequest(
      request = request
    )
  }

  @Suppress("SwallowedException")
  private fun sendPrefetchRequest(request: Request) {
    val startTime = SystemClock.elapsedRealtime()
    // execute() blocks the coroutine's thread until the response arrives. An IOException from it
    // is not caught in this method.
    val response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()

    // use closes the response on every branch, including the parse failure.
    response.use {
      val body = response.body
      if (response.isSuccessful && body != null) {
        // The body can be read only once, so this string is used both for parsing and for caching.
        val responseBody = body.string()
        try {
          val jsonResponse = JSONObject(responseBody)
          // A key that is present but holds JSON null still counts as a failure.
          if (
            jsonResponse.has("storeServiceableResponse") &&
              !jsonResponse.isNull("storeServiceableResponse")
          ) {
            // Latency runs from before the call until after the body is read and parsed.
            val latencyMs = (SystemClock.elapsedRealtime() - startTime).toDouble()
            val latencyLogs = response.header("X-latency-logs", null)
            ApiPrefetchTracker.moveToSuccess(
              options.requestKey,
              responseBody,
              latencyMs,
              latencyLogs,
            )
            Timber.tag("PREFETCH")
              .d("PREFETCHLOGIC Successfully prefetched and cached layout")
          } else {
            ApiPrefetchTracker.moveToError(options.requestKey, "storeServiceableResponse is null")
            Timber.tag("PREFETCH")
              .d("PREFETCHLOGIC Skipping cache: storeServiceableResponse is null in response")
          }
        } catch (error: Exception) {
          ApiPrefetchTracker.moveToError(options.requestKey, "Error in parsing success response")
          Timber.tag("PREFETCH").e("PREFETCHLOGIC Error in parsing success response")
        }
      } else {
        val code = response.code
        ApiPrefetchTracker.moveToError(options.requestKey, "API returned $code $body")
        Timber.tag("PREFETCH").e("API returned $code $body")
      }
    }
  }

  @Suppress("SwallowedException")
  private fun resolveLocation(): ResolvedLocation {
    val mmkv = lazyFirst.value
    val lat = options.latitude
    val lng = options.longitude
    // Only strictly positive coordinates are accepted, so a longitude of -0.5 or exactly 0 falls
    // back to the stored location.
    if (lat != null && lng != null && lat > 0 && lng > 0) {
      return ResolvedLocation(lat, lng)
    }

    // Fall back to the last user location stored in MMKV
    return try {
      val jsonString = mmkv?.decodeString("userLocation", null)
      if (!jsonString.isNullOrEmpty()) {
        val json = JSONObject(jsonString)
        // A missing or non-numeric field gives NaN, and then both values are rejected together.
        val latitude = json.optDouble("latitude", Double.NaN)
        val longitude = json.optDouble("longitude", Double.NaN)
        if (!latitude.isNaN() && !longitude.isNaN()) {
          Timber.tag("PREFETCH")
            .d("PREFETCHLOGIC location resolved from MMKV: $latitude, $longitude")
          return ResolvedLocation(latitude, longitude)
        }
      }
      // This returns an all-null location when nothing usable is stored.
      ResolvedLocation()
    } catch (e: Exception) {
      Timber.tag("PREFETCH").d("PREFETCHLOGIC error resolving location from MMKV")
      ResolvedLocation()
    }
  }

  companion object {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
  }
}

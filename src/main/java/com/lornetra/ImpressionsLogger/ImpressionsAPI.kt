/*
 * Sends event batches as JSON POST requests to a fixed endpoint on a thread pool, and puts any
 * batch that cannot be delivered back into a local database queue for a later retry. The
 * constructor builds an OkHttp client, adding a Chucker interceptor only when a shared-preference
 * flag is set, then loads the stored header map and sizes the pool from ImpressionsConfig.
 * submitEvents hands each batch to the pool, while sendEvent is synchronized on the instance, so
 * pool threads send one at a time. Missing headers, a non-2xx response and an IOException all lead
 * to dbAdapter.enqueueBatch with the original JSON and retry count.
 */
package com.lornetra.ImpressionsLogger

import android.content.ContentValues
import android.content.Context

import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.lornetra.Utils

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ImpressionsAPI(val context: Context) {
    val httpClient : OkHttpClient
    val dbAdapter : ImpressionsDbAdapter
    val executor : ExecutorService
    /**
     * Nullable because loadNativeMap can return null; sendEvent tries to load it again before each
     * send while it is still null.
     */
    var headers : HashMap<String, String>?


    init {
        // The flag is stored as a string, and a missing key defaults to "false", so only the exact
        // value "true" turns on the inspector.
        val reactPref: String? = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE)
            .getString("isChuckEnabled", "false")
        val isChuckerEnabled = "true" == reactPref

        if (isChuckerEnabled) {
            // Captured traffic is kept for one week and a notification is shown while requests are
            // recorded.
            val chuckerCollector = ChuckerCollector(context, true, RetentionManager.Period.ONE_WEEK)
            val chuckerInterceptor = ChuckerInterceptor.Builder(context).collector(chuckerCollector).alwaysReadResponseBody(true).build()
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(ImpressionsConfig.defaultTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
                .addInterceptor(chuckerInterceptor)
                .readTimeout(ImpressionsConfig.defaultTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            httpClient = clientBuilder.build()
        } else {
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(ImpressionsConfig.defaultTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(ImpressionsConfig.defaultTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            httpClient = clientBuilder.build()
        }

        dbAdapter = ImpressionsDbAdapter(context)
        headers = ImpressionsConfig.loadNativeMap(context);
        headers?.set("sentFromNative", "true");
        // Pool size equals maxEventsPerRequest, converted with toInt, so a fractional or
        // out-of-range value is truncated or wrapped.
        executor = Executors.newFixedThreadPool(ImpressionsConfig.maxEventsPerRequest.toInt())
    }

    /**
     * The instance lock makes pool threads send one request at a time, and it also guards the
     * check-and-reload of headers.
     */
    @Synchronized
    fun sendEvent(cv : ContentValues) {
        val MEDIA_TYPE_APPLICATIONJSON = "application/json; charset=utf-8".toMediaType()

        val EVENTS_URL = "https://events.shop.example/api/v1/publish-events"
        // The "event" entry is sent unchanged as the request body, and retry_count is passed back
        // unchanged whenever the batch is queued again.
        val clientJsonString = cv.getAsString("event")
        val retryCount = cv.getAsInteger("retry_count")

        val body : RequestBody = clientJsonString.toRequestBody(MEDIA_TYPE_APPLICATIONJSON)

        if(headers == null) {
            headers = ImpressionsConfig.loadNativeMap(context)
        }
        // A local copy lets the compiler treat the headers as non-null below.
        val currentHeaders = headers
        if (currentHeaders == null) {
            // Without headers the batch is queued again for a later attempt.
            try {
                dbAdapter.enqueueBatch(clientJsonString, retryCount)
            } catch (exp: Exception) {
                Utils.reportException(exp)
            }
            return
        }

        val callTimeout = ImpressionsConfig.workerIntervalMinutes

        val request = Request.Builder()
            .url(EVENTS_URL)
            .headers(currentHeaders.toHeaders())
            .post(body)
            .build()

        val call = httpClient.newCall(request)

        try {
            // use closes the response whether or not it succeeded; a 2xx status needs no further
            // action, because the batch is simply not queued again.
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    try {
                        dbAdapter.enqueueBatch(clientJsonString, retryCount)
                    } catch (exp: Exception) {
                        Utils.reportException(exp)
                    }
                }
            }
        } catch (e: IOException) {
            Utils.reportException(e)
            // Add this to retry queue for a future retry
            try {
                dbAdapter.enqueueBatch(clientJsonString, retryCount)
            } catch (exp: Exception) {
                Utils.reportException(exp)
            }
        }
    }

    /**
     * Returns without waiting for the sends, and null entries are skipped inside each task rather
     * than before it is submitted.
     */
    fun submitEvents(batches: ArrayList<ContentValues?>) {
        for (batch in batches) {
            executor.submit { batch?.let { sendEvent(it) } }
        }
    }
}

/*
 * Passes each OkHttp request on unchanged. It first consults ApiRecordingGate.shouldIntercept and
 * proceeds at once when that is false; when evaluating the gate throws anything other than an
 * IOException, it logs through Timber and then proceeds. Marking intercept final keeps subclasses
 * from altering this path, while the open RequestData class describes a recorded call in a form
 * Gson can serialize.
 */
package com.lornetra.NetworkLogger

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import timber.log.Timber
import java.io.IOException

open class ApiRecordingInterceptor : Interceptor {

    @Keep
    open class RequestData {
        @JvmField
        @SerializedName("responseId")
        var responseId: Int? = null

        @JvmField
        @SerializedName("timestamp")
        var timestamp: Long = 0

        @JvmField
        @SerializedName("method")
        var method: String? = null

        @JvmField
        @SerializedName("url")
        var url: String? = null

        @JvmField
        @SerializedName("headers")
        var headers: Map<String, String>? = null

        @JvmField
        @SerializedName("body")
        var body: JsonElement? = null

        /**
         * statusCode and duration read 0 until set, unlike the nullable fields, which start as
         * null.
         */
        @JvmField
        @SerializedName("statusCode")
        var statusCode: Int = 0

        @JvmField
        @SerializedName("duration")
        var duration: Long = 0

        @JvmField
        @SerializedName("error")
        var error: String? = null

        @JvmField
        @SerializedName("responseHeaders")
        var responseHeaders: Map<String, String>? = null

        @JvmField
        @SerializedName("responseBodyPreview")
        var responseBodyPreview: String? = null

        @JvmField
        @SerializedName("responseFilePath")
        var responseFilePath: String? = null

        @JvmField
        @SerializedName("responseContentType")
        var responseContentType: String? = null
    }

    final override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val originalRequest = realChain.request()

        try {
            if (!ApiRecordingGate.shouldIntercept) {
                return realChain.proceed(originalRequest)
            }

            // Nothing is captured here; the request is passed through unchanged.
            
        } catch (e: IOException) {
            // IOExceptions are rethrown unchanged so that OkHttp reports network failures as
            // usual.
            throw e
        } catch (e: Exception) {
            // A failing gate must not disrupt the API call
            Timber.tag("ApiRecordingInterceptor").e(e, "Failed to evaluate API recording gate")
        }

        return realChain.proceed(originalRequest)
    }

}

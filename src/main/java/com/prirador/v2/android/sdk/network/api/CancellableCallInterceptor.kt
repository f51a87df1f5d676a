/*
 * Cancels an in-flight call whenever a newer call requests the exact same URL, so only the latest
 * one delivers a response, and the superseded caller gets OldRequestCancellationException. The
 * only state is the activeCalls map from URL to Call, shared by every call that goes through this
 * interceptor instance.
 */
package com.prirador.v2.android.sdk.network.api

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class CancellableCallInterceptor : Interceptor {

    private val activeCalls = ConcurrentHashMap<String, Call>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val key = request.url.toString()

        // Cancel previous call with the same URL
        activeCalls[key]?.let { existingCall ->
            existingCall.cancel()
            activeCalls.remove(key)
        }

        val newCall = chain.call()
        activeCalls[key] = newCall

        try {
            val response = try {
                chain.proceed(request)
            } catch (e: IOException) {
                // If canceled, make it a custom exception
                if (newCall.isCanceled()) {
                    throw OldRequestCancellationException()
                }
                throw e
            }

            // Double-check after proceeding
            if (activeCalls[key] != newCall) {
                response.close()
                throw OldRequestCancellationException()
            }

            return response
        } finally {
            // Clean up once done
            if (activeCalls[key] == newCall) {
                activeCalls.remove(key)
            }
        }
    }
}

package com.rendatra.base

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class JsonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Intercepting the API call and adding headers
        val original: Request = chain.request()
        // addHeader appends rather than replaces, so a request that already has Content-Type or
        // Accept will carry both values. Method and body are kept as they were.
        val request: Request = original.newBuilder()
            .addHeader("Content-Type", "application/json") // Add Content-Type header
            .addHeader("Accept", "application/json")       // Add Accept header
            .method(original.method, original.body)
            .build()
        return chain.proceed(request)
    }
}

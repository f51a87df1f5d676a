/*
 * OkHttp interceptor that copies each request, adds a bearer token, app version and platform
 * header, and passes it on.
 */
package com.lornetra.AppServiceStarter.network

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val accessToken: String) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request().newBuilder()
      .addHeader("Authorization", "Bearer $accessToken")
      .addHeader("app_version", "26.6.4")
      .addHeader("platform", "android")
      .build()
    return chain.proceed(request)
  }
}

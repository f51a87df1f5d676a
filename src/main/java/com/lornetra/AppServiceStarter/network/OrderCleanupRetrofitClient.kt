/*
 * Holds one lazily built Retrofit service for order cancel calls. It uses a lenient Gson converter
 * and an OkHttp client that carries AuthInterceptor.
 */
package com.lornetra.AppServiceStarter.network

import com.google.gson.GsonBuilder
import com.lornetra.AppServiceStarter.api.OrderCleanupApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OrderCleanupRetrofitClient {
  /**
   * Empty until a caller assigns it. Only the value present at the first apiService.value access
   * reaches the headers.
   */
  var accessToken: String = ""

  // Built on first use, so the token set before then is sent
  val apiService: Lazy<OrderCleanupApiService> = lazy {
    Retrofit.Builder()
      .baseUrl("https://cleanup.example/")
      .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
      .client(
        OkHttpClient()
          .newBuilder()
          .addInterceptor(AuthInterceptor(accessToken))
          .build()
      )
      .build()
      .create(OrderCleanupApiService::class.java)
  }
}

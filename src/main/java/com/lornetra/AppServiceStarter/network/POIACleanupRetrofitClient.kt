/*
 * Holds one lazily built Retrofit service for POIA calls. POIACleanupAction sets accessToken and
 * then reads apiService.value.
 */
package com.lornetra.AppServiceStarter.network

import com.google.gson.GsonBuilder
import com.lornetra.AppServiceStarter.api.POIACleanupApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object POIACleanupRetrofitClient {
  /**
   * POIACleanupAction assigns this on every call, but only the value present at the first
   * apiService.value read reaches the headers.
   */
  var accessToken: String = ""

  // Built on first use, so the token set before then is sent
  val apiService: Lazy<POIACleanupApiService> = lazy {
    Retrofit.Builder()
      .baseUrl("https://api.example/")
      .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
      .client(
        OkHttpClient()
          .newBuilder()
          .addInterceptor(AuthInterceptor(accessToken))
          .build()
      )
      .build()
      .create(POIACleanupApiService::class.java)
  }
}

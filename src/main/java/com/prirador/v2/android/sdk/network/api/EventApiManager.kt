/*
 * Holds the Retrofit service used to send events, built lazily over its own OkHttp client with
 * 30-second timeouts.
 */
package com.prirador.v2.android.sdk.network.api

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class EventApiManager {
     val gson = GsonBuilder().serializeNulls().create()

    private val eventClient by lazy {
        // This client has no interceptors, so sending an error event never triggers another error
        // event and never picks up the auth session parameters.
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okHttpBuilder.readTimeout(30, TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS)
        okHttpBuilder.build()
    }

    val eventApi: EventAPI by lazy {
        val retrofitBuilder = Retrofit.Builder()
        // Retrofit requires a base URL that ends in a slash, and relative @Url values resolve
        // under it.
        retrofitBuilder.baseUrl("https://events.auth-provider.example/events/")
        retrofitBuilder.client(eventClient)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
        retrofitBuilder.build().create(EventAPI::class.java)
    }
}

/*
 * Builds one Retrofit EventApi against EVENT_SERVICE_BASE_URL, using Gson from Utils.getGson().
 * The private constructor leaves instance as the only way to get a repository.
 */
package com.lornetra.modules.event.model.repository

import com.facebook.react.modules.network.OkHttpClientProvider
import com.lornetra.BuildConfig
import com.lornetra.Utils
import com.lornetra.modules.event.model.api.EventApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Sends events over the app's shared OkHttp client, so its interceptors apply here too.
 */
class EventRepository private constructor() : BaseRepository {
    val api: EventApi = Retrofit.Builder()
        .baseUrl(BuildConfig.EVENT_SERVICE_BASE_URL)
        .client(OkHttpClientProvider.getOkHttpClient())
        .addConverterFactory(GsonConverterFactory.create(Utils.getGson()))
        .build()
        .create(EventApi::class.java)

    companion object {
        // lazy builds the repository, and with it the Retrofit client, on first access. Kotlin's
        // default lazy is synchronized, so concurrent first calls still build only one.
        val instance: EventRepository by lazy { EventRepository() }
    }
}

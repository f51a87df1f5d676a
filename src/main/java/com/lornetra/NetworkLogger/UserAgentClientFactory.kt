/*
 * Gives React Native's network module its OkHttp client, built from React Native's default
 * builder. Application interceptors run in the order they are added, so the recording and latency
 * interceptors see the request after it is rewritten. It also sets the event listener and a custom
 * DNS resolver.
 */
package com.lornetra.NetworkLogger

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.lornetra.ZeptoDns
import okhttp3.OkHttpClient

/**
 * Builds React Native's shared OkHttp client with the app's interceptors.
 */
class UserAgentClientFactory(appContext: Context) : OkHttpClientFactory {
  val context: Context = appContext

  override fun createNewNetworkModuleClient(): OkHttpClient =
    OkHttpClientProvider.createClientBuilder(context)
      .addInterceptor(ApiUrlRewriteInterceptor())
      .addInterceptor(ApiRecordingInterceptor())
      .addInterceptor(ApiLatencyInterceptor())
      .eventListenerFactory(NetworkEventListener.factory)
      .dns(ZeptoDns())
      .build()
}

package com.lornetra.NetworkLogger

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory

/**
 * Holds the application context handed in by the caller.
 */
class UserAgentClientFactory(appContext: Context) : OkHttpClientFactory {
  val context: Context = appContext
}

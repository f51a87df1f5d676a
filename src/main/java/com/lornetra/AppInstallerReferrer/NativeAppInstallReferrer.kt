/*
 * Exposes two React Native promise methods that report how the app was installed: one uses the
 * Google Play Install Referrer API, the other uses Meta's provider lookup. Each runs its work in a
 * block launched through AppCoroutineManager and resolves the promise with a string map or with
 * null. The Google path is driven by callbacks. Setup and disconnect callbacks report through one
 * PromiseCallback built around a single AtomicBoolean, and the client connection is ended after
 * each outcome the listener reports. Both resolvers are created lazily.
 */
package com.lornetra.AppInstallerReferrer

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.lornetra.NativeAppInstallReferrerSpec
import com.lornetra.Startup.AppCoroutineManager
import java.util.concurrent.atomic.AtomicBoolean

class NativeAppInstallReferrer(reactContext: ReactApplicationContext) :
  NativeAppInstallReferrerSpec(reactContext) {

  /**
   * Lazy, so a resolver is built only when its method is first called.
   */
  private val googleResolver by lazy { GoogleInstallReferrerResolver(reactApplicationContext) }
  private val metaResolver by lazy { MetaInstallReferrerResolver(reactApplicationContext) }

  override fun getName(): String {
    return NAME
  }

  override fun getInfoGoogle(promise: Promise) {
    val resolver = googleResolver
    AppCoroutineManager.launch {
      try {
        val client = InstallReferrerClient.newBuilder(resolver.reactContext).build()

        // Every listener path reports through resolveOnce, which wraps this one flag with the
        // promise, because setup and disconnect callbacks can both arrive for the same connection.
        val resolved = AtomicBoolean(false)
        val resolveOnce = PromiseCallback(resolved, promise)

        client.startConnection(object : InstallReferrerStateListener {
          override fun onInstallReferrerServiceDisconnected() {
            resolveOnce(null)
            try {
              client.endConnection()
            } catch (e: Exception) {
            }
          }

          override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Any response other than OK, such as feature not supported, resolves null without
            // reading the referrer.
            if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
              resolveOnce(null)
              try {
                client.endConnection()
              } catch (e: Exception) {
              }
              return
            }

            // The referrer is read in a separately launched block rather than inside the callback;
            // finally ends the connection whether the read succeeds or throws.
            AppCoroutineManager.launch {
              try {
                val ref = client.installReferrer

                val map = Arguments.createMap().apply {
                  putString("type", "google")
                  putString("install_referrer", ref.installReferrer ?: "")
                  // Numbers are turned into strings so every map value is a string; a timestamp of
                  // 1234 seconds becomes "1234".
                  putString("referrer_click_timestamp_seconds", ref.referrerClickTimestampSeconds.toString())
                  putString("install_begin_timestamp_seconds", ref.installBeginTimestampSeconds.toString())
                  putString("referrer_click_timestamp_server_seconds", ref.referrerClickTimestampServerSeconds.toString())
                  putString("install_begin_timestamp_server_seconds", ref.installBeginTimestampServerSeconds.toString())
                  putString("install_version", ref.installVersion ?: "")
                  putString("google_play_instant", ref.googlePlayInstantParam.toString())

                  putString("google_response_code", responseCode.toString())
                  putString("google_referrer_status", "ok")
                }

                resolveOnce(map)
              } catch (e: RemoteException) {
                resolveOnce(null)
              } catch (e: Exception) {
                resolveOnce(null)
              } finally {
                try {
                  client.endConnection()
                } catch (e: Exception) {
                }
              }
            }
          }
        })
      } catch (e: Exception) {
        // Reached only if building the client or starting the connection throws; this resolves the
        // promise directly instead of going through resolveOnce.
        promise.resolve(null)
      }
    }
  }

  override fun getInfoMeta(promise: Promise) {
    val resolver = metaResolver
    AppCoroutineManager.launch {
      try {
        // getReferrerMap already returns null on its own failures; this catch also resolves null
        // for anything that still escapes.
        promise.resolve(resolver.getReferrerMap())
      } catch (e: Throwable) {
        promise.resolve(null)
      }
    }
  }

  companion object {
    const val NAME = "NativeAppInstallReferrer"
  }

}

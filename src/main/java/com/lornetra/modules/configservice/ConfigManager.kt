/*
 * Requests remote feature configuration inside a coroutine launched through AppCoroutineManager.
 * ConfigService resolves each feature's enabled state, and the result is saved as JSON in the
 * config store. The request carries the service's random bucket and two random flags. A trace
 * record with an outcome label, the HTTP status and the elapsed milliseconds is written after
 * every attempt. The API override fetch is called once the launch call returns.
 */
package com.lornetra.modules.configservice

import android.net.Uri
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonSyntaxException
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.Utils
import com.lornetra.modules.base.StorageManager
import com.lornetra.modules.configservice.entity.ConfigResponse
import com.lornetra.modules.configservice.entity.ResolvedConfigData
import com.lornetra.modules.networkconfig.ApiConfigMapOverrideManager
import okhttp3.Request
import java.io.IOException

object ConfigManager {

    fun fetchConfig() {
        // One service per fetch, so the bucket and flags sent to the server are the same lazily
        // drawn values later used to resolve rollout.
        val service = ConfigService()

        AppCoroutineManager.launch {
            val startTime = System.currentTimeMillis()
            // The status code stays -1 in the trace when the call throws before any response
            // arrives.
            var statusCode = -1
            var trace = ""

            try {
                val configUrl = Uri.parse("https://api-gateway.grocery.example/").buildUpon()
                    .encodedPath("Prod/api/v1/config")
                    .appendQueryParameter("appId", "YOUR_APP_ID")
                    .appendQueryParameter("bucket", service.bucket.toString())
                    .appendQueryParameter("is", service.isSessionFlag.toString())
                    .appendQueryParameter("iu", service.isUserFlag.toString())
                    .toString()

                val request = Request.Builder().url(configUrl).build()

                val response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()
                statusCode = response.code
                val body = response.body
                // Only an exact 200 with a body is parsed. Any other code is traced as
                // initialized_v2 and leaves the previously stored config untouched.
                if (response.isSuccessful && statusCode == 200 && body != null) {
                    val responseBody = body.string().trim()

                    // An empty body or a JSON null makes fromJson return null, so the !! throws
                    // and the Throwable branch handles it.
                    val configResponse =
                        service.gson.fromJson(responseBody, ConfigResponse::class.java)!!

                    val featuresConfigData: ResolvedConfigData =
                        service.resolveConfig(configResponse)

                    StorageManager.getConfigStore()
                        .putString("FeaturesConfig", Utils.getGson().toJson(featuresConfigData))

                    trace = "success_v2"
                } else {
                    trace = "initialized_v2"
                }

            } catch (e: JsonSyntaxException) {
                // The handlers run from most specific to most general, and each one records the
                // exception and sets its own trace label.
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                trace = "JsonSyntaxException_v2"
            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                trace = "IOException_v2"
            } catch (e: Throwable) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                trace = "Throwable_v2"
            }

            val endTime = System.currentTimeMillis()
            // This runs after every outcome because the request's exceptions are all caught above.
            // For example, a 503 answer after 120 ms stores message initialized_v2, status 503 and
            // timeTaken 120.
            StorageManager.getConfigStore().encode(
                "configTrace",
                service.gson.toJson(
                    mapOf(
                        "message" to trace,
                        "status" to statusCode.toString(),
                        "timeTaken" to (endTime - startTime).toString(),
                    )
                )
            )
        }

        ApiConfigMapOverrideManager.fetchAndStore()
    }
}

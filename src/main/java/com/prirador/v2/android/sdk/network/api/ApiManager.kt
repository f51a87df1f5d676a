/*
 * Builds the OkHttp clients and Retrofit services the SDK talks through, each created lazily on
 * first access and then reused for the life of this ApiManager. Requests on the user-auth client
 * pass through three interceptors in turn: cancellation of duplicate URLs, error-event reporting,
 * and a final one that stamps every GET and POST with the same session fields from PriradorSDK.
 * The snaClient and the SekuraAPI service built on it have no interceptors, use shorter timeouts
 * and return raw string bodies.
 */
package com.prirador.v2.android.sdk.network.api

import android.app.Activity
import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.json.JSONObject
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.utils.DeviceInfoUtils
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiManager(context: Activity) {

    /**
     * serializeNulls makes Gson write null fields as JSON null instead of dropping them from
     * request bodies.
     */
    val gson = GsonBuilder().serializeNulls().create()

    val userAuthAPIClient by lazy {
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.writeTimeout(20000L, TimeUnit.MILLISECONDS)
        // Application interceptors run in the order they are added, so the two outer ones see the
        // request before the common parameters are attached. CancellableCallInterceptor therefore
        // keys on the caller's URL without those parameters.
        okHttpBuilder.addInterceptor(CancellableCallInterceptor())
        okHttpBuilder.addInterceptor(ApiErrorEventInterceptor())
        okHttpBuilder.addInterceptor { chain ->
            val original = chain.request()

            // GET: append the common parameters to the query string
            if (original.method.equals("GET", ignoreCase = true)) {
                val originalHttpUrl = original.url

                // addQueryParameter appends rather than replaces, so a name the caller already
                // passed, such as token, appears twice in the query string. uid is sent only when
                // it is not blank, and token and asId only when they are not empty.
                val url = originalHttpUrl.newBuilder().apply {
                    addQueryParameter("origin", "https://auth-provider.example")
                    addQueryParameter("version", "V3")
                    addQueryParameter("tsId", PriradorSDK.tsId)
                    addQueryParameter("inId", PriradorSDK.sessionId)
                    addQueryParameter("isHeadless", "true")
                    addQueryParameter("platform", "android")
                    addQueryParameter("isLoginPage", "false")
                    addQueryParameter("packageName", PriradorSDK.extraInfo)
                    addQueryParameter("package", PriradorSDK.extraInfo)
                    if (!PriradorSDK.uid.isNullOrBlank()) {
                        addQueryParameter("uid", PriradorSDK.uid)
                    }
                    if (PriradorSDK.token.isNotEmpty()) {
                        addQueryParameter("token", PriradorSDK.token)
                    }
                    if (PriradorSDK.transactionId.isNotEmpty()) {
                        addQueryParameter("asId", PriradorSDK.transactionId)
                    }
                    addQueryParameter("appId", PriradorSDK.clientId)
                    addQueryParameter("loginUri", PriradorSDK.loginUri)
                    addQueryParameter("deviceInfo", PriradorSDK.deviceInfo.toString())
                }.build()

                val builder = original.newBuilder().url(url)
                val request = builder.build()
                val response = chain.proceed(request)
                return@addInterceptor response
            } else if (original.method.equals("POST", ignoreCase = true)) {
                // POST requests with no body, and every other method, fall through to proceed
                // unchanged.
                val body = original.body

                if (body != null) {
                    val method = original.method

                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyString: String = buffer.readString(StandardCharsets.UTF_8)

                    // The body must be a JSON object, because anything else makes JSONObject throw
                    // and the request is never sent. Each put replaces any value the caller sent
                    // under the same key.
                    val jsonRequestBody = JSONObject(bodyString)
                    jsonRequestBody.put("origin", "https://auth-provider.example")
                    jsonRequestBody.put("version", "V4")
                    jsonRequestBody.put("tsId", PriradorSDK.tsId)
                    jsonRequestBody.put("inId", PriradorSDK.sessionId)
                    jsonRequestBody.put("deviceInfo", PriradorSDK.deviceInfo.toString())
                    jsonRequestBody.put("loginUri", PriradorSDK.loginUri)
                    jsonRequestBody.put("appId", PriradorSDK.clientId)
                    // Unlike the GET branch, isHeadless is a JSON boolean here, and version and
                    // platform take different values.
                    jsonRequestBody.put("isHeadless", true)
                    jsonRequestBody.put("packageName", PriradorSDK.extraInfo)
                    jsonRequestBody.put("package", PriradorSDK.extraInfo)
                    // Keeps at most the first 11 characters. A 14-character appHash is cut to its
                    // first 11, while an 8-character one is sent whole.
                    val otpHash = if (DeviceInfoUtils.appHash.length >= 11) DeviceInfoUtils.appHash.substring(
                        startIndex = 0,
                        endIndex = 11
                    ) else DeviceInfoUtils.appHash
                    jsonRequestBody.put("otpHash", otpHash)
                    jsonRequestBody.put(
                        "platform",
                        "HEADLESS"
                    )

                    val finalJsonString = jsonRequestBody.toString()

                    // The rebuilt body always carries a JSON UTF-8 content type, whatever the
                    // original body declared.
                    val newRequestBody =
                        finalJsonString.toRequestBody("application/json; charset=utf-8".toMediaType())

                    // Build new request
                    val builder = original.newBuilder()
                    builder.method(method, newRequestBody)
                    val request = builder.build()
                    val response = chain.proceed(request)
                    return@addInterceptor response
                }
            }
            chain.proceed(original)
        }
        okHttpBuilder.build()
    }

    val snaClient by lazy {
        // Used only by sekuraApi. It has no interceptors, so those calls get no common parameters,
        // no cancellation and no error events.
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.readTimeout(5000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.writeTimeout(5000L, TimeUnit.MILLISECONDS)
        okHttpBuilder.build()
    }

    val userAuthAPI by lazy {
        val retrofitBuilder = Retrofit.Builder()
        // baseUrl is read only once, on first access of userAuthAPI, so a later change to
        // PriradorSDK.baseUrl does not reach this service.
        retrofitBuilder.baseUrl(PriradorSDK.baseUrl)
        retrofitBuilder.client(userAuthAPIClient)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
        retrofitBuilder.build().create(UserAuthAPI::class.java)
    }

    val sekuraApi by lazy {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl("http://80.in.safr.sekuramobile.com")
        retrofitBuilder.client(snaClient)
        // The scalars converter returns the response body as a plain String rather than parsing it
        // as JSON.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
        retrofitBuilder.build().create(SekuraAPI::class.java)
    }
}

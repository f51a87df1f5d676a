/*
 * Turns HTTP calls to a connect service, an event service and a cellular-bound endpoint into
 * ApiData results. Each call builds a fresh Retrofit instance on top of one shared OkHttpClient,
 * so base-URL changes take effect on the next call. makeConnection runs a request in its own IO
 * coroutine, waits for it, and maps the status, body or error body to Success or Error. pushEvent
 * instead uses makeConnectionForRawResponse and ignores the response. requestSnaOnCellularNetwork
 * binds the process to a cellular network before its request and releases the binding and callback
 * afterwards.
 */
package com.prirador.loginpage.repo

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log

import com.google.gson.Gson
import com.prirador.loginpage.model.ChatRoomResponse
import com.prirador.loginpage.util.Utility
import com.prirador.tesseract.ApiData
import com.prirador.tesseract.ApiException

import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object ConnectApiRepository {
    /**
     * Per-call clients come from newBuilder, so they share this client's connection pool and
     * dispatcher while each gets its own timeouts and interceptors.
     */
    private val httpClient = OkHttpClient()

    /**
     * The timeout is in seconds and applies to connect, read and write alike; responses are parsed
     * with Gson unless another converter factory is passed.
     */
    private fun createRetrofit(
        baseUrl: String,
        timeout: Long = 30,
        factory: Converter.Factory = GsonConverterFactory.create(Gson()),
        enableLogging: Boolean = false,
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(factory)
            .client(
                httpClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .apply {
                        // Logging needs both the caller's flag and Utility.debugEnabled; BODY
                        // level writes headers and full bodies to logcat.
                        if (enableLogging && Utility.debugEnabled) {
                            val logging = HttpLoggingInterceptor { message ->
                                Log.d("ConnectApiRepository", message)
                            }
                            logging.level = HttpLoggingInterceptor.Level.BODY
                            addInterceptor(logging)
                        }
                    }.build()
            )
            .build()
    }

    /**
     * Mutable, and read each time a service is built, so reassigning it redirects later calls
     * without rebuilding anything.
     */
    var connectBaseUrl = "https://connect.login-service.example/"
    var eventBaseUrl = "https://events.login-service.example"

    /**
     * A getter, not a cached value: every access builds a new Retrofit and service from the
     * current eventBaseUrl.
     */
    private val pushEventService: EventService
        get() = createRetrofit(eventBaseUrl).create(EventService::class.java)

    suspend fun createRoom(roomName: String, timeout: Long): ApiData<ChatRoomResponse> {
        val service = createRetrofit(connectBaseUrl, timeout, enableLogging = true)
            .create(ChatRoomService::class.java)

        return makeConnection {
            service.createRoom(roomName)
        }
    }

    /**
     * A throw from block goes to the handler instead of the caller, which stores an Error in
     * result; join then waits until either the coroutine or the handler has set result. An
     * UnknownHostException gets code 2001; any other exception uses ApiException's default code.
     */
    private suspend fun <T> makeConnection(block: suspend () -> Response<T>): ApiData<T> {
        var result: ApiData<T>? = null
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            result = ApiData.Error(
                when (exception) {
                    is UnknownHostException -> ApiException(
                        exception.message ?: "",
                        2001
                    )

                    else -> ApiException(
                        exception.message ?: ""
                    )
                }
            )
        }
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            result = block.invoke().run {
                // Any 2xx counts as success only when a body was parsed; for example a 204 with no
                // body becomes an Error saying "No body error".
                val code = raw().code
                if (code in 200..299) {
                    val body = body()
                    return@run if (body != null) {
                        ApiData.Success(body)
                    } else {
                        ApiData.Error(
                            ApiException(
                                exception = "No body error"
                            )
                        )
                    }
                }
                // Only statuses outside 200..299 reach this point, because the 2xx branch returns
                // from run.
                return@run ApiData.Error(
                    run {
                        // string() reads and consumes the error body, so it is read once and the
                        // text is reused below.
                        val errorBodyString = errorBody()?.string()
                        if (errorBodyString == null) {
                            ApiException(
                                code = code,
                                exception = "error with no error body"
                            )
                        } else {
                            // A JSON error body such as {"message":"room exists"} on a 409 gives
                            // ApiException(409, that object, "room exists"); optString returns an
                            // empty string when the key is absent.
                            try {
                                @Suppress("BlockingMethodInNonBlockingContext")
                                val jsonObject = JSONObject(errorBodyString)
                                val message = jsonObject.optString("message")
                                ApiException(
                                    code = code,
                                    jsonObject = jsonObject,
                                    exception = message
                                )
                            } catch (exception: Exception) {
                                // A body that is not a JSON object, such as plain "Bad Gateway",
                                // makes JSONObject throw, and the raw text becomes the message.
                                ApiException(
                                    code = code,
                                    exception = errorBodyString
                                )
                            }
                        }
                    }
                )
            }
        }.join()
        // Safe to unwrap only because join returns after result has been set on one of the two
        // paths above.
        return result!!
    }

    /**
     * Every response, including 4xx and 5xx, becomes Success; only a thrown exception becomes an
     * Error, and that Error carries just the message and no code.
     */
    suspend fun makeConnectionForRawResponse(block: suspend () -> Response<*>): ApiData<Response<*>> {
        var result: ApiData<Response<*>>? = null
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            result = ApiData.Error(
                ApiException(
                    exception = exception.message ?: ""
                )
            )
        }
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            result = ApiData.Success(block.invoke())
        }.join()
        return result!!
    }


    suspend fun pushEvent(data: Map<String, Any?>): ApiData<Nothing?> {
        // Values are sent as strings via toString, so a null value is sent as "null"; the response
        // itself is dropped, and any status yields Success(null).
        return when (val data1 = makeConnectionForRawResponse { pushEventService.logAppEvent(data.mapValues { it.value.toString() }) }) {
            is ApiData.Error -> ApiData.Error(data1.throwable)
            is ApiData.Success<Response<*>> -> ApiData.Success(null)
        }
    }

    /**
     * Fire-and-forget: the scope is not kept, so the caller cannot cancel it, and apiCallback runs
     * on an IO thread, not the main thread.
     */
    fun pushEventAsync(callback : () -> Map<String, Any?>, apiCallback : (ApiData<Nothing?>) -> Unit){
        CoroutineScope(Dispatchers.IO).launch{
            val data = callback.invoke()
            apiCallback.invoke(pushEvent(data))
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun requestSnaOnCellularNetwork(
        manager: PriradorConnectivityManager, requestData: String
    ): ApiData<String> {
        // The manager is registered as the network callback and is unregistered on every exit, so
        // an unused callback is not left registered.
        val network = try {
            // A null result means no cellular network was obtained; that case returns an Error
            // with code 58.
            manager.requestMobileNetwork()
        } catch (e: CancellationException) {
            manager.connectivityManager.unregisterNetworkCallback(manager)
            throw e
        } ?: kotlin.run {
            val error = ApiData.Error<String>(
                ApiException(
                    "Cellular network is not available",
                    58
                )
            )
            manager.connectivityManager.unregisterNetworkCallback(manager)
            return error
        }
        val cm = manager.connectivityManager
        // route this process's traffic over the cellular network for the request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(network)
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network)
        }
        // The scalars converter returns the body as a String, and the request goes over plain http
        // on the network bound above.
        val snaService = createRetrofit("http://login-service.example/",
            factory = ScalarsConverterFactory.create(),
            enableLogging = true
        ).create(SnaService::class.java)
        // makeConnection returns its failures as an Error rather than throwing them, so this
        // finally block mostly runs on a normal return or on cancellation.
        val data = try {
            makeConnection {
                snaService.fetchUrl(requestData)
            }
        } finally {
            // The binding is released whether the request succeeded, failed or was cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm.bindProcessToNetwork(null)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null)
            }
            manager.connectivityManager.unregisterNetworkCallback(manager)
        }
        return data
    }
}

/*
 * Builds a Ktor HttpClient on the OkHttp engine, reusing an OkHttpClient the host app exposes as a
 * system service or else a default one. Every request gets JSON headers and a 15-second timeout,
 * and bodies are converted with the shared json instance.
 */
package com.garvario.horizon.network

import android.content.Context
import com.garvario.horizon.utils.json
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import okhttp3.OkHttpClient

class HttpClientFactory(private val context: Context) {

    fun createClient(): HttpClient {
        // A host app may provide its own OkHttp instance through a custom system service
        val okHttpClient = context.getSystemService("HORIZON_OKHTTP_INSTANCE") as? OkHttpClient ?: OkHttpClient.Builder().build()
        return HttpClient(OkHttp) {
            // Responses outside the 2xx range throw instead of returning, so callers must catch
            // failures.
            expectSuccess = true
            engine {
                // Ktor uses the host-supplied or default client here instead of building its own.
                preconfigured = okHttpClient
            }
            install(HttpTimeout) {
                // Limits each whole request, from connecting to the full response, to 15 seconds.
                requestTimeoutMillis = 15_000
            }
            install(ContentNegotiation) {
                register(ContentType.Application.Json, KotlinxSerializationConverter(json))
            }
            install(DefaultRequest) {
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                header(HttpHeaders.Accept, ContentType.Application.Json)
            }
        }
    }
}

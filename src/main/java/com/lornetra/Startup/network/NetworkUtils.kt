/*
 * Builds the lms API base by appending a fixed path to the gateway root.
 */
package com.lornetra.Startup.network

object NetworkUtils {

    private const val BASE_URL = "https://api-gateway.quickshop.example/"
    @JvmStatic
    fun getLmsBaseUrl(): String {
        return "${BASE_URL}lms/api/"
    }
}

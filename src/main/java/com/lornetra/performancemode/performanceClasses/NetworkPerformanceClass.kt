/*
 * Builds a snapshot of the active network from ConnectivityManager: transport type, signal
 * strength, downstream bandwidth estimate and metered flag. When no capabilities are available it
 * returns a shared placeholder instead.
 */
package com.lornetra.performancemode.performanceClasses

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class NetworkPerformanceClass(
    private val context: Context
) : PerformanceClass<NetworkPerformanceResult>() {
    /**
     * The placeholder holds zeros and UNKNOWN; it is created on first use and reused on every call
     * that finds no network.
     */
    val lazyResult: Lazy<NetworkPerformanceResult> = lazy {
        NetworkPerformanceResult(
            signalStrength = 0,
            bandwidthTier = 0,
            latencyMs = 0,
            jitterMs = 0,
            networkConnectionType = NetworkConnectionType.UNKNOWN,
            isMetered = false
        )
    }

    override fun measure(): NetworkPerformanceResult {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return lazyResult.value
        // The checks run in order, so a network with both Wi-Fi and cellular transports is
        // reported as WIFI.
        val connectionType = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkConnectionType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkConnectionType.ETHERNET
            else -> NetworkConnectionType.UNKNOWN
        }
        // Latency and jitter are always 0 here, and bandwidthTier receives the raw downstream kbps
        // estimate.
        return NetworkPerformanceResult(
            signalStrength = capabilities.signalStrength,
            bandwidthTier = capabilities.linkDownstreamBandwidthKbps,
            latencyMs = 0,
            jitterMs = 0,
            networkConnectionType = connectionType,
            isMetered = connectivityManager.isActiveNetworkMetered
        )
    }
}

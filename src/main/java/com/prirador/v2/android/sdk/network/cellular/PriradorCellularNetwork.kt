/*
 * Sends one request to the silent network auth url over a cellular network and turns the result
 * into an ApiResponse. sendSnaRequest asks ConnectivityManager for a cellular internet network
 * through a CellularCallback and waits up to five seconds for it. It then binds the whole process
 * to that network and calls fetchUrl. Afterwards it always unbinds the process and unregisters the
 * callback. While the process is bound, other traffic in the app also goes over cellular.
 */
package com.prirador.v2.android.sdk.network.cellular

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import com.prirador.v2.android.sdk.network.api.SekuraAPI
import com.prirador.v2.android.sdk.utils.ApiResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Calls the silent network auth url over the cellular network, even while Wi-Fi is active.
 */
class PriradorCellularNetwork(private val activity: Activity, private val sekuraAPI: SekuraAPI) {

    suspend fun sendSnaRequest(uri: Uri): ApiResponse<String> {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = CellularCallback()
        try {
            // A null network covers both the timeout and onUnavailable; either case returns the
            // sdk_no_data_connectivity error without sending any request.
            val network = callback.await(connectivityManager)
                ?: return ApiResponse.Error(JSONObject().apply {
                    put("cause", "sdk_no_data_connectivity")
                    put("brief", "Cellular network is not available")
                })
            // Binding routes this process's new sockets over cellular, so the call below bypasses
            // Wi-Fi; the finally block undoes this even if an exception is thrown.
            connectivityManager.bindProcessToNetwork(network)
            val response = sekuraAPI.fetchUrl(uri.toString())
            return if (response.isSuccessful) ApiResponse.Success(response.body())
            else ApiResponse.Error(JSONObject().apply {
                put("cause", "sna_api_error")
                put("statusCode", response.code())
                // A missing error body becomes an empty brief.
                put("brief", response.errorBody()?.string() ?: "")
            })
        } finally {
            connectivityManager.bindProcessToNetwork(null)
            // runCatching keeps a failure to unregister, for instance after requestNetwork itself
            // threw, from replacing the request's own result or exception.
            runCatching { connectivityManager.unregisterNetworkCallback(callback) }
        }
    }

    /**
     * Stays registered while the request runs, so the cellular network is kept up for it.
     */
    private class CellularCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Completed at most once: whichever of onAvailable or onUnavailable fires first wins, and
         * later complete calls have no effect.
         */
        private val network = CompletableDeferred<Network?>()

        suspend fun await(connectivityManager: ConnectivityManager): Network? {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
            connectivityManager.requestNetwork(request, this)
            // On timeout this returns null but leaves the request registered; the caller's finally
            // block unregisters it.
            return withTimeoutOrNull(NETWORK_TIMEOUT) { network.await() }
        }

        override fun onAvailable(network: Network) {
            this.network.complete(network)
        }

        override fun onUnavailable() {
            network.complete(null)
        }
    }

    companion object {
        /**
         * Milliseconds, the unit withTimeoutOrNull expects.
         */
        private const val NETWORK_TIMEOUT = 5000L
    }
}

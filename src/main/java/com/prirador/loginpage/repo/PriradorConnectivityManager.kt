/*
 * Requests a cellular network with internet capability and suspends until the system answers
 * through this object's NetworkCallback overrides. Each requestMobileNetwork call creates a fresh
 * CompletableDeferred. onAvailable completes it with the network, while onLost and onUnavailable
 * complete it with null. Only the first completion counts.
 */
package com.prirador.loginpage.repo

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.prirador.loginpage.util.Utility
import kotlinx.coroutines.CompletableDeferred

internal class PriradorConnectivityManager(
    val connectivityManager: ConnectivityManager
) : ConnectivityManager.NetworkCallback() {

    /**
     * Shared between the suspended request and the callbacks; each request replaces it.
     */
    private var networkDeferred: CompletableDeferred<Network?>? = null

    // For Debugging
    private fun logLinkDetails(network: Network) {
        if (Utility.debugEnabled) {
            connectivityManager.getLinkProperties(network)?.interfaceName
        }
        connectivityManager.getLinkProperties(network)?.run {
            linkAddresses?.forEach {
                if (Utility.debugEnabled) {
                    it.toString()
                }
            }
        }
    }

    suspend fun requestMobileNetwork(): Network? {
        // A caller still waiting on the earlier request is cancelled, and its await throws
        // CancellationException.
        if (networkDeferred?.isActive == true) {
            networkDeferred?.cancel(null)
        }

        networkDeferred = CompletableDeferred()
        val capabilities = intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val transports = intArrayOf(NetworkCapabilities.TRANSPORT_CELLULAR)

        val builder = NetworkRequest.Builder()
        // Leaves out Wi-Fi and Bluetooth, so only a cellular network can match.
        builder.removeTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)

        for (capability in capabilities) {
            builder.addCapability(capability)
        }

        for (transport in transports) {
            builder.addTransportType(transport)
        }

        val networkRequest = builder.build()
        // Before API 26 there is no timeout overload, so the wait has no limit. From API 26,
        // onUnavailable fires after 5000 ms without a match, which gives null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            connectivityManager.requestNetwork(networkRequest, this)
        } else {
            connectivityManager.requestNetwork(networkRequest, this, 5000)
        }

        return networkDeferred!!.await()
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (Utility.debugEnabled) {
            logLinkDetails(network)
        }

        // complete does nothing once the deferred has finished, so later callbacks for the same
        // request are ignored.
        networkDeferred?.complete(network)
    }


    override fun onLost(network: Network) {
        super.onLost(network)
        if (Utility.debugEnabled) {
            logLinkDetails(network)
        }

        networkDeferred?.complete(null)
    }

    override fun onUnavailable() {
        super.onUnavailable()

        networkDeferred?.complete(null)
    }
}

/*
 * Tracks internet connectivity by registering a ConnectivityManager callback for networks with
 * internet capability and publishing the result through a StateFlow. The flag starts false, is
 * seeded from the active network right after registration, then follows callback events, staying
 * true while any tracked network remains.
 */
package com.garvario.horizon.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@SuppressLint("MissingPermission")
class NetworkMonitorImpl(
    context: Context
) : NetworkMonitor {

    private val connected = MutableStateFlow(false)

    override val isConnected: StateFlow<Boolean> = connected

    init {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Networks with internet are tracked, and the flag is true while any of them remains.
            private val networks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                // Both callbacks lock the set so each flag write matches its contents.
                synchronized(networks) {
                    networks.add(network)
                    connected.value = true
                }
            }

            override fun onLost(network: Network) {
                synchronized(networks) {
                    networks.remove(network)
                    connected.value = networks.isNotEmpty()
                }
            }
        }

        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            manager?.registerNetworkCallback(request, callback)

            // With no ConnectivityManager the flag is set true; otherwise it is true only when the
            // active network's capabilities include internet.
            connected.value = manager == null || manager.getNetworkCapabilities(manager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } catch (_: Exception) {
            // Keep false on error
        }
    }
}

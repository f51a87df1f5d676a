/*
 * Builds a fresh JSON snapshot of the device's current network transport and, when a SIM is ready,
 * its carrier details. getSimDetails first labels the active network's transport from its
 * capabilities. It then switches TelephonyManager to the default data subscription where it can
 * and reads the operator name, country and MCC/MNC. Flags are stored as the strings "true" and
 * "false". Nothing is kept between calls.
 */
package com.prirador.v2.android.sdk.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import org.json.JSONArray
import org.json.JSONObject

class SimDetailProvider(private val activity: Activity) {

    fun getSimDetails(): JSONObject {
        val output = JSONObject()
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getActiveNetwork()
        val connectionType =
            if (activeNetwork == null) {
                "No internet connection"
            } else {
                var transportType: String
                connectivityManager.getNetworkCapabilities(activeNetwork)
                    .let {
                        // The checks run in order, so a network with both Wi-Fi and cellular
                        // transports is reported as "WiFi".
                        transportType = when {
                            it == null -> {
                                "No internet connection"
                            }
                            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                "WiFi"
                            }
                            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                                "Ethernet"
                            }
                            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                "Mobile Data"
                            }
                            it.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> {
                                "LoWPAN"
                            }
                            else -> {
                                "Unknown"
                            }
                        }
                    }
                transportType

            }

        output.put("currentTransportType", connectionType)

        var telephonyManager =
            activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager =
            runCatching {
                // If looking up the default data subscription or creating its manager throws, the
                // device's default TelephonyManager is kept.
                val defaultSubId = SubscriptionManager.getDefaultDataSubscriptionId()
                telephonyManager.createForSubscriptionId(defaultSubId)
            }.getOrNull()
                ?: telephonyManager
        // Any other SIM state (absent, locked and so on) yields isSimInserted "false" with no
        // carriers or data-enabled keys.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName ?: ""
            val countryIso = telephonyManager.simCountryIso ?: ""
            val networkOperator = try {
                // A null or empty network operator falls back to the SIM's operator code.
                telephonyManager.networkOperator?.ifEmpty { telephonyManager.simOperator }
                    ?: telephonyManager.simOperator
            } catch (e: Exception) {
                telephonyManager.simOperator
            }


            // The isMobileNetworkEnabled key appears only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val isMobileNetworkEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    telephonyManager.isDataEnabled
                } else {

                    telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED
                }
                output.put("isMobileNetworkEnabled", isMobileNetworkEnabled.toString())
            }

            output.put("isSimInserted", "true")

            val carrierList = JSONArray()

            try {
                val carrier = JSONObject()
                carrier.put("carrierName", carrierName)
                carrier.put("isoCountryCode", countryIso)
                // The operator code is the MCC followed by the MNC, e.g. "310260" gives MCC "310"
                // and MNC "260". A code shorter than three characters throws here, and the
                // carriers list is left empty.
                carrier.put("mobileNetworkCode", networkOperator.substring(3))
                carrier.put("mobileCountryCode", networkOperator.substring(0, 3))
                carrierList.put(carrier)
            } catch (e: Exception) {
                e.message
            }
            // When the SIM is ready, carriers is always present, though it may be empty.
            output.put("carriers", carrierList)
        } else {
            output.put("isSimInserted", "false")
        }
        return output
    }
}

/*
 * Builds a JSON snapshot of SIM presence, carrier details and the active network's transport.
 * buildSimInfo takes one of two paths depending on a READ_PHONE_STATE check. One path reads the
 * default TelephonyManager, and the other walks the active subscriptions from SubscriptionManager.
 * Both paths start with the label from getTransportType. Flags are stored as the strings "true"
 * and "false", not as JSON booleans.
 */
package com.prirador.tesseract.sim

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONObject

class SimDetailProvider(val context: Context) {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("InlinedApi")
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    fun buildSimInfo() : JSONObject {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val subscriptionManager = context.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE
        ) as SubscriptionManager

        // res is true when READ_PHONE_STATE is not granted. In that case the TelephonyManager path
        // below runs; otherwise the SubscriptionManager path runs.
        val res = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED
        if (res) {
            val simData = JSONObject()
            // current transport used by active network
            simData.put("currentTransportType",getTransportType())
            // check if sim is inserted or not
            val localTelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState = localTelephonyManager.simState
            // Any state other than SIM_STATE_READY, such as absent or locked, is reported as
            // isSimInserted "false".
            val simReady = simState == TelephonyManager.SIM_STATE_READY
            if(simReady) {
                val carrierName = localTelephonyManager.networkOperatorName ?: ""
                val carrierCountryCode = localTelephonyManager.simCountryIso ?: ""
                val mcc_mnc = localTelephonyManager.simOperator ?: ""
                // isMobileNetworkEnabled is added only on API 26 and above; on older devices the
                // key is absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val isMobileDataEnabled = localTelephonyManager.isDataEnabled
                    simData.put("isMobileNetworkEnabled", isMobileDataEnabled.toString())
                }
                simData.put("isSimInserted", "true")
                // add carrier info
                val carriersInfoJSONArray = JSONArray()
                val simJsonObj = JSONObject()
                // simOperator holds the MCC followed by the MNC, so "310260" gives country code
                // 310 and network code 260. A value shorter than three characters, such as an
                // empty string, makes substring throw. The catch then leaves carriers as an empty
                // array.
                try {
                    simJsonObj.put("carrierName",carrierName)
                    simJsonObj.put("isoCountryCode",carrierCountryCode)
                    simJsonObj.put("mobileNetworkCode",mcc_mnc.substring(3))
                    simJsonObj.put("mobileCountryCode",mcc_mnc.substring(0,3))
                    carriersInfoJSONArray.put(simJsonObj)
                } catch (_ : Exception) {

                }
                simData.put("carriers",carriersInfoJSONArray)

            } else {
                simData.put("isSimInserted", "false")
            }
            return simData
        } else {
            val simData = JSONObject()
            // current transport used by active network
            simData.put("currentTransportType",getTransportType())
            // A null or empty subscription list means no SIM is reported.
            val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
            val isCellularAvailable = activeSubscriptionInfoList.isNullOrEmpty().not()
            if (isCellularAvailable) {
                simData.put("isSimInserted", "true")
                val carriersInfoJSONArray = JSONArray()
                activeSubscriptionInfoList.forEach {
                    if (it != null) {
                        val carrierName = it.carrierName
                        val carrierCountryCode = it.countryIso
                        // With several subscriptions, this key is rewritten on each pass with the
                        // same TelephonyManager value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val isMobileDataEnabled = telephonyManager.isDataEnabled
                            simData.put("isMobileNetworkEnabled", isMobileDataEnabled.toString())
                        }
                        val simJsonObj = JSONObject()
                        simJsonObj.put("carrierName", carrierName)
                        simJsonObj.put("isoCountryCode", carrierCountryCode)
                        // The MCC and MNC strings are read only on API 31 and above, and only when
                        // non-null. Below that level the carrier object holds just the name and
                        // the country.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            it.mncString?.let {
                                simJsonObj.put("mobileNetworkCode", it)
                            }
                            it.mccString?.let {
                                simJsonObj.put("mobileCountryCode", it)
                            }
                        }
                        carriersInfoJSONArray.put(simJsonObj)
                    }

                }
                simData.put("carriers",carriersInfoJSONArray)
            } else {
                simData.put("isSimInserted", "false")
            }
            return simData
        }
    }

    /**
     * Maps the active network to a text label. On API 23 and above, capabilities are checked in
     * the order WiFi, Ethernet, cellular, LoWPAN, so a network that reports both WiFi and cellular
     * is labelled WiFi. A missing network or missing capabilities gives "No internet connection".
     */
    fun getTransportType() : String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var result = "Mobile Data"
            val activeNetwork = connectivityManager.activeNetwork ?: return "No internet connection"
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                ?: return "No internet connection"
            result = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    "WiFi"
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    "Ethernet"
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    "Mobile Data"
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> {
                    "LoWPAN"
                }
                else -> "Unknown"
            }
            return result
        } else {
            // Below API 23 the NetworkInfo type is used. A null network, or any type other than
            // mobile, WiFi or Ethernet, leaves the result as "No internet connection".
            val activeNetwork = connectivityManager.activeNetworkInfo
            val networkType = activeNetwork?.type
            var result = "No internet connection"
            when(networkType) {
                ConnectivityManager.TYPE_MOBILE -> {
                    result = "Mobile Data"
                }
                ConnectivityManager.TYPE_WIFI -> {
                    result = "WiFi"
                }
                ConnectivityManager.TYPE_ETHERNET -> {
                    result = "Ethernet"
                }
            }
            return result
        }
    }
}

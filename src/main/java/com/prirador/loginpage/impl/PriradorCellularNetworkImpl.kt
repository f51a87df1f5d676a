/*
 * A thin wrapper that sends the request through ConnectApiRepository with the given connectivity
 * manager; its internal constructor keeps instances within this module.
 */
package com.prirador.loginpage.impl

import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import com.prirador.loginpage.repo.ConnectApiRepository
import com.prirador.loginpage.repo.PriradorConnectivityManager
import com.prirador.tesseract.ApiData

/**
 * Sends a silent network auth request over the cellular network.
 */
class PriradorCellularNetworkImpl internal constructor(
    context: Context,
    private val connectivityManager: PriradorConnectivityManager
) {
    /**
     * Looked up when the object is built, but requestOverCellular does not use it.
     */
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    suspend fun requestOverCellular(uri: Uri): ApiData<String> =
        ConnectApiRepository.requestSnaOnCellularNetwork(connectivityManager, uri.toString())
}

/*
 * Binds to a wallet service and, once connected, fetches a device-details JSON string from it on a
 * background thread and caches it in shared preferences. onServiceConnected turns the binder into
 * either the in-process interface or a proxy and stores it in the companion object. It then
 * submits the fetch to a single-thread executor, and callers can wait on connectTask for the
 * string. The companion fields are shared by every instance, so the latest connect or disconnect
 * callback decides their values.
 */
package com.amazon.android.apay.commonlibrary.commonlib.service

import PrefetchAgreementWallet.PrefetchAgreementWalletInterface
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.content.Context.MODE_PRIVATE
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.commonlib.utils.SignatureVerifier
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class PrefetchServiceConnection(private val context: Context) : ServiceConnection {

    /**
     * One worker thread runs fetch tasks in the order they are submitted, so repeated connections
     * never fetch at the same time; the shutdown hook below stops it when the JVM exits.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    init
    {
        Runtime.getRuntime().addShutdownHook(Thread{executor.shutdown()})
    }

    override fun onServiceConnected(name: ComponentName?, serviceBinder: IBinder?) {
        connected = true
        // A null binder leaves walletInterface null, and the task then stores and returns "{}".
        walletInterface = if (serviceBinder == null) {
            null
        } else {
            val localInterface = serviceBinder.queryLocalInterface("PrefetchAgreementWallet.PrefetchAgreementWalletInterface")
            if (localInterface is PrefetchAgreementWalletInterface) {
                localInterface
            } else {
                // Service lives in another process: wrap the binder in the AIDL proxy
                val proxy = PrefetchAgreementWalletInterface.Stub.Proxy()
                proxy.remote = serviceBinder
                proxy
            }
        }
        var mshopVersionInfo = SignatureVerifier.getMShopVersionInfo(context)
        // The result is both saved and returned, so a caller can read it from connectTask.get()
        // without going to preferences. For example, an installed app with major version 24 sends
        // {"isMShop":true,"majorVersion":24}, and an absent one sends false and 0.
        connectTask = executor.submit(Callable {
            val deviceDetails = walletInterface?.getDeviceDetails(
                "{\"isMShop\":${mshopVersionInfo.isMShop},\"majorVersion\":${mshopVersionInfo.majorVersion}}") ?: "{}"
            context.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", MODE_PRIVATE).edit()
                .putString("AMAZON_DEVICE_DETAILS", deviceDetails).apply()
            deviceDetails
        })
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        InstrumentUtil.addMetricEvent("boundOnServiceDisConnected","BoundService",context)
        // connectTask is left in place here, so the result of an earlier fetch stays readable
        // after a disconnect.
        walletInterface = null
        connected = false
    }

    companion object {
        open var walletInterface: PrefetchAgreementWalletInterface? = null
        open var connected: Boolean = false
        open var connectTask: Future<String>? = null
    }

}

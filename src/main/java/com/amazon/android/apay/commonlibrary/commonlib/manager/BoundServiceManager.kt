/*
 * Binds the caller's context to a prefetch service exported by another installed app, and accepts
 * a provider only if its package passes SignatureVerifier. createBoundServiceConnection checks
 * that the context is an Activity or the application context, then calls bindToMshopService. That
 * method resolves candidate services, pins the intent to the first verified one, sets the shared
 * isMshopInstalled flag and binds through a new PrefetchServiceConnection. Lookup and binding
 * failures become a metric rather than an exception; only the context check throws AmazonPayError.
 * PaymentMetaDataManager reads isMshopInstalled to decide whether to wait for device details.
 */
package com.amazon.android.apay.commonlibrary.commonlib.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import com.amazon.android.apay.commonlibrary.commonlib.service.PrefetchServiceConnection
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.commonlib.utils.SignatureVerifier
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError

public class BoundServiceManager {
    companion object {
        @JvmStatic
        public var isMshopInstalled: Boolean = false
    }

    public fun bindToMshopService(
        context: Context
    ) {
        // The query below uses a separate intent with the same action, so the use-case extra only
        // travels with the bind.
        val intent = Intent("com.amazon.mShop.kuber.service.PREFETCH_SERVICE")
        intent.putExtra(
            "PREFETCH_SERVICE_USECASE",
            "WALLET"
        )

        var serviceInfo: ServiceInfo? = null
        val resolveInfos = context.applicationContext.packageManager
            .queryIntentServices(Intent("com.amazon.mShop.kuber.service.PREFETCH_SERVICE"), 0)
        // Candidates are checked in order, and the first package that passes verification wins.
        // Services from packages that fail the check are skipped.
        if (resolveInfos != null) {
            for (info in resolveInfos) {
                // On API 28 and later this requests signing certificates, and below that the older
                // signatures field. A package removed after the query makes this throw, which ends
                // in the caller's catch.
                val packageInfo = context
                    .packageManager
                    .getPackageInfo(
                        info.serviceInfo.applicationInfo.packageName,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
                    )
                val signature: Boolean = SignatureVerifier.isSignedByAmazon(packageInfo)
                if (signature) {
                    serviceInfo = info.serviceInfo
                    break
                }
            }
        }
        // With no verified provider nothing is bound, and isMshopInstalled keeps its previous
        // value.
        if (serviceInfo != null) {
            isMshopInstalled = true
            // Setting the component makes the intent explicit, which bindService requires for
            // service intents on current Android versions.
            intent.setComponent(
                ComponentName(
                    serviceInfo.applicationInfo.packageName,
                    serviceInfo.name
                )
            )

            // A new connection object is made for each call, and on API 29 and later it also
            // supplies the executor that delivers the callbacks.
            val prefetchServiceConnection: PrefetchServiceConnection =
                PrefetchServiceConnection(context)
            val sdkVersion: Int = Build.VERSION.SDK_INT
            // All three branches pass the same three flags. API 34 takes them as BindServiceFlags
            // built from a long, API 29 to 33 as an int with an executor, and older versions use
            // the overload without an executor, which delivers callbacks on the main thread.
            if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.bindService(
                    intent,
                    Context.BindServiceFlags.of(
                        (Context.BIND_IMPORTANT or Context.BIND_NOT_FOREGROUND or Context.BIND_AUTO_CREATE).toLong()
                    ),
                    prefetchServiceConnection.executor,
                    prefetchServiceConnection
                )
            } else if (sdkVersion >= Build.VERSION_CODES.Q) {
                context.bindService(
                    intent,
                    Context.BIND_IMPORTANT or Context.BIND_NOT_FOREGROUND or Context.BIND_AUTO_CREATE,
                    prefetchServiceConnection.executor,
                    prefetchServiceConnection
                )
            } else {
                context.bindService(
                    intent,
                    prefetchServiceConnection,
                    Context.BIND_IMPORTANT or Context.BIND_NOT_FOREGROUND or Context.BIND_AUTO_CREATE
                )
            }
        }
    }

    /**
     * Establishes a service connection between the context object passed from the app and the mShop prefetchService
     * @param context Context passed from the app, should be either an Activity or the application context of the app
     */
    fun createBoundServiceConnection(context: Context) {
        if (context == null) {
            throw AmazonPayError(
                "Initialisation Error",
                "[App Initialization Error] context can not be null"
            )
        } else if (context !is Activity && context != context.applicationContext) {
            throw AmazonPayError("Initialisation Error", "" +
                    "[App Initialization Error]Context object should be either an Activity or the ApplicationContext")
        }
        // Any exception from lookup or binding, such as a SecurityException, is recorded as a
        // boundServiceConnectionException metric with code 420 and the stack trace, and the caller
        // sees no error.
        try {
            bindToMshopService(context)
        } catch (exception: Exception) {
            exception.message
            InstrumentUtil.addMetricEvent(
                "boundServiceConnectionException",
                "BoundService",
                context,
                "420",
                exception.stackTraceToString()
            )
        }
    }
}

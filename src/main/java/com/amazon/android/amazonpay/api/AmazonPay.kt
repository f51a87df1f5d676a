package com.amazon.android.amazonpay.api

import android.app.Activity
import android.content.Intent
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKAuthRole
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AmazonPay {

    companion object {

        /**
         * The pool is shared by every caller and has at most two threads, so extra tasks wait in
         * its queue.
         */
        @JvmField
        val executor: ExecutorService = Executors.newFixedThreadPool(2)

        /**
         * Empty means no merchant has been initialized yet, and initializeMerchant only acts while
         * it stays blank.
         */
        @JvmField
        var merchantId = ""

        /**
         * Prepares the authorization intent for the given authorization request through the SDK auth role.
         *
         * @param amazonPayAuthorizationRequest authorization request for which authorization intent is required
         * @param activity android application UI context
         * @return authorization intent provided by the SDK auth role
         */
        @JvmStatic
        @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
        fun createAuthorizationIntent(amazonPayAuthorizationRequest: AmazonPayAuthorizationRequest, activity: Activity): Intent {
            var clientId = amazonPayAuthorizationRequest.clientId
            // A blank client id falls back to the app package name, so merchant initialization
            // still gets a non-empty id.
            if (clientId.isBlank()) {
                clientId = activity.packageName ?: "UNKNOWN"
            }
            //Initialize merchant instrument
            initializeMerchant(activity, clientId)

            // The class name comes from a string resource, so the auth library is only required at
            // run time; if it is missing, loadSdkString throws AmazonPayError.
            val authenticationClassName = loadSdkString(activity, "ApaySDKAuthRole", "auth")
            val instance = Class.forName(authenticationClassName).newInstance() as SDKAuthRole
            return instance.getAuthorizationIntent(amazonPayAuthorizationRequest,activity)
        }

        @JvmStatic
        fun loadSdkString(activity: Activity, nameSdkString: String, role: String): String {
            val stringResId: Int = activity.getResources().getIdentifier(
                nameSdkString,
                "string",
                activity.packageName
            )
            // getIdentifier returns 0 when no resource has that name, and this is read as the SDK
            // library for the given role being absent.
            if (stringResId == 0) {
                throw AmazonPayError("SDK_ERROR", "Apay SDK dependency -$role lib not found")
            }
            return activity.getString(stringResId)
        }

        /**
         * Prepares the browsing data for the given payment request through the SDK browsing role.
         *
         * @param amazonPayTransactionRequest payment request for which browsing data is required
         * @param activity android application UI context
         * @return browsing data provided by the SDK browsing role
         */
        @JvmStatic
        @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
        fun createBrowsingData(amazonPayTransactionRequest: AmazonPayTransactionRequest, activity: Activity): Map<*, *> {
            //Initialize merchant instrument
            val merchantID = amazonPayTransactionRequest.data?.get("MERCHANT_ID") ?: activity.packageName ?: "UNKNOWN"
            initializeMerchant(activity, merchantID.toString())

            val checkoutClassName = loadSdkString(activity, "ApaySDKBrowsingRole", "common")
            val instance = Class.forName(checkoutClassName).newInstance() as SDKBrowsingRole
            return instance.getBrowsingIntent(amazonPayTransactionRequest, activity)
        }

        @JvmStatic
        fun initializeMerchant(activity: Activity, merchantId: String?) {
            // Only the first non-empty id is kept; later calls with a different id change nothing
            // until merchantId is blank again.
            if(AmazonPay.merchantId.isBlank() && !merchantId.isNullOrEmpty()) {
                InstrumentUtil.initWithReset(activity, merchantId)
                AmazonPay.merchantId = merchantId
            }
        }

        init {
            Runtime.getRuntime().addShutdownHook(Thread { executor.shutdown() })
        }
    }
}

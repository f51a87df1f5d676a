/*
 * Exposes payment SDK operations to a WebView through JavaScript-callable methods, most of which
 * report results by invoking a callback name passed in from the page. SDK initialization and
 * metadata lookups are pushed to a background thread through ExecutorManager, while charge
 * processing and account linking launch activities through fragmentHooks. Two mutable fields carry
 * state between calls. amazonPayProcessCharge sets amazonPayProcessCallback, which
 * onActivityResult reads when request code 112 returns. linkAmazonPay sets amazonLinkCallback,
 * which duiAmazonLinkStatus answers. Failures are recorded through trackerInterface and are
 * answered with empty or placeholder strings rather than thrown.
 */
package `in`.dortarix.hyperapay

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.amazon.android.amazonpay.api.AmazonPay
import com.amazon.android.amazonpay.api.AmazonPayTask
import com.amazon.android.apay.commonlibrary.commonlib.manager.BoundServiceManager
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest

import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager

import java.io.IOException

import org.json.JSONObject

class APayBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents) {

    companion object {
        /**
         * Initializes SDK instrumentation with the context and its package name, or "UNKNOWN" when
         * that is null, then queues a bound service connection. Any exception thrown here is
         * tracked rather than propagated.
         */
        private fun initAmazonPayAsync(bridge: APayBridge) {
            try {
                val context = bridge.bridgeComponents.context
                val packageName = if (context.packageName != null) context.packageName else "UNKNOWN"
                InstrumentUtil.init(context, packageName)
                // The connection is created later on the SDK executor, so errors raised inside the
                // Runnable fall outside this try block.
                AmazonPay.executor.submit(
                    Runnable { BoundServiceManager().createBoundServiceConnection(context) }
                )
            } catch (e: Exception) {
                bridge.bridgeComponents.trackerInterface.trackAndLogException(
                    bridge.interfaceName,
                    "action",
                    "system",
                    "amazon_utils",
                    "amazonPayInit exception",
                    e
                )
            }
        }


        /**
         * A null merchant id becomes an empty string. Without an activity, the callback is
         * answered with an empty string and the SDK is not touched.
         */
        private fun fetchPaymentMetadataAsync(merchantId: String?, bridge: APayBridge, callback: String?) {
            val merchantIdValue = merchantId ?: ""
            val context = bridge.bridgeComponents.activity
            if (context != null) {
                val request = AmazonPayTransactionMetadataRequest(hashMapOf<String, Any>("MERCHANT_ID" to merchantIdValue))
                // The merchant id is read back from the request data before the SDK is called
                val requestMerchantId = request.data?.get("MERCHANT_ID")?.toString() ?: ""
                // The merchant is initialized and an SDK task is queued before the metadata role
                // is looked up.
                AmazonPay.initializeMerchant(context, requestMerchantId)
                AmazonPay.executor.submit(
                    AmazonPayTask(context, 0)
                )
                // The metadata role is loaded by reflection from the class name the SDK returns; a
                // missing role library, missing class or failed cast answers the callback with an
                // empty string.
                val paymentMetadata = (try {
                    val className =
                        AmazonPay.loadSdkString(context, "ApaySDKPaymentMetadataRole", "common")
                    Class.forName(className).newInstance() as SDKPaymentMetadataRole
                } catch (e: Exception) {
                    bridge.bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, "")
                    return
                }).fetchPaymentMetadata(request, context)
                // The callback receives whatever string the role's fetchPaymentMetadata returns
                // for this request.
                bridge.bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, paymentMetadata)
            } else {
                bridge.bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, "")
            }
        }

    }


    /**
     * Set by linkAmazonPay and answered by duiAmazonLinkStatus. Each link call replaces the
     * previous value.
     */
    private var amazonLinkCallback: String? = ""
    /**
     * Set by amazonPayProcessCharge before the activity starts and read when its result arrives. A
     * second charge started before the first returns overwrites it, so the earlier result goes to
     * the newer callback.
     */
    private var amazonPayProcessCallback: String? = ""
    /**
     * Request code used to launch the charge activity and the only code onActivityResult claims.
     */
    private var amazonProcessChargeCode: Int = 112

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?
    ): Boolean {
        // Results for any other code, including the 111 used by linkAmazonPay, return false
        // untouched.
        if (requestCode == amazonProcessChargeCode) {
            // Example: a redirect of "...?status=ok&transactionId=T1" yields
            // {"status":"ok","transactionId":"T1"}, with signature, description and
            // orderTotalAmount omitted.
            var resultDetails = JSONObject()
            // The browsing screen returns the redirect URI under "SUCCESS"; the values are its query
            // parameters. A null intent or no redirect still yields a callback, with every field
            // absent from the JSON because JSONObject.put drops null values.
            val redirect = intent?.getParcelableExtra<Uri>("SUCCESS")
            resultDetails.put("signature", redirect?.getQueryParameter("signature"))
            resultDetails.put("status", redirect?.getQueryParameter("status"))
            resultDetails.put("transactionId", redirect?.getQueryParameter("transactionId"))
            resultDetails.put("description", redirect?.getQueryParameter("description"))
            resultDetails.put(
                "orderTotalAmount", redirect?.getQueryParameter("orderTotalAmount")
            )
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                amazonPayProcessCallback, resultDetails.toString()
            )
            // Returning true marks the result as consumed by this bridge.
            return true
        }
        return false
    }


    @JavascriptInterface
    fun duiAmazonLinkStatus(callbackData: String?) {
        // Forwards the data unchanged to the callback stored by the most recent linkAmazonPay
        // call.
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonLinkCallback, callbackData)
    }


    @JavascriptInterface
    fun getAmazonpayPaymentMetadata(merchantId: String?, callback: String?) {
        // The call returns at once; the metadata or an empty string arrives later through the
        // callback.
        ExecutorManager.runOnBackgroundThread { fetchPaymentMetadataAsync(merchantId, this, callback) }
    }

    @JavascriptInterface
    fun amazonPayInit() {
        // No callback is involved, so success or failure of initialization is visible only through
        // tracking.
        ExecutorManager.runOnBackgroundThread { initAmazonPayAsync(this) }
    }

    /**
     * Nothing is released here; both stored callback names stay as they were.
     */
    override fun terminate() {

    }

    @JavascriptInterface
    fun checkAmazonApiKey(): Boolean {
        return try {
            // Lists only the root of the assets folder, so the key file must sit there. A null
            // listing makes the comparison below false.
            val files = bridgeComponents.context.resources.assets.list("")?.toList()
            files?.contains("api_key.txt") == true
        } catch (e: IOException) {
            bridgeComponents.trackerInterface.trackAndLogException(
                interfaceName,
                "api_call",
                "external_sdk",
                "amazon_utils",
                "Check Api Key Exception",
                e
            )
            false
        }
    }

    @JavascriptInterface
    fun checkAmazonSdk(): Boolean {
        // Without the key file, the SDK is reported missing without attempting to load it.
        if (!checkAmazonApiKey()) {
            return false
        }
        return try {
            // Touching the SDK class verifies that it can be loaded
            AmazonPay.executor

            true
        } catch (e: Exception) {
            false
        } catch (e: LinkageError) {
            false
        }
    }

    @JavascriptInterface
    fun checkAmazonSdk(callback: String?) {
        // The Boolean reaches the page as the text "true" or "false".
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, checkAmazonSdk().toString())
    }

    @JavascriptInterface
    fun amazonPayProcessCharge(url: String?, amazonPayId: String?, callback: String?) {
        var sellerId: String = amazonPayId ?: ""
        try {
            // Stored before any check, so even an early exit leaves this callback as the target
            // for the next charge result.
            amazonPayProcessCallback = callback
            val context = bridgeComponents.activity
            if (context == null) {
                // With no activity, the page gets "{}" and nothing is tracked as an exception.
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, "{}")
                return
            } else {
                val logs = JSONObject()
                logs.put("method", "amazonPayProcessCharge")
                logs.put("url", url)
                logs.put("seller_id", sellerId)
                bridgeComponents.trackerInterface.trackLifecycle(
                    "hypersdk",
                    "info",
                    "third_party_sdk",
                    "amazon_utils",
                    logs.toString()
                )

                if(url != null) {
                    val request = AmazonPayTransactionRequest(url, hashMapOf<String, Any>("MERCHANT_ID" to sellerId))
                    // The returned map must hold an Intent under "Intent"; a missing or mistyped
                    // entry throws and takes the fallback path below. "Options" may be null.
                    val browsingData = AmazonPay.createBrowsingData(request, context)
                    bridgeComponents.fragmentHooks.startActivityForResult(
                        browsingData["Intent"] as Intent, amazonProcessChargeCode, browsingData["Options"] as Bundle?
                    )

                } else {
                    // A null url is turned into an exception so it shares the same tracking and
                    // fallback reply.
                    throw Exception("Url provided is null")
                }
            }
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                interfaceName,
                "api_call",
                "external_sdk",
                "amazon_utils",
                "Process Charge Exception",
                e
            )
            try {
                // The fallback carries empty strings under keys that differ from the success
                // result built in onActivityResult, which uses description and orderTotalAmount
                // instead of the two verification fields.
                val result = JSONObject()
                result.put("signature", "")
                result.put("status", "")
                result.put("transactionId", "")
                result.put("verificationOperationName", "")
                result.put("verificationParameters", "")
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback, result.toString()
                )
            } catch (e: Exception) {
                // If building the fallback fails, the failure is only tracked and the callback is
                // never invoked.
                bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName,
                    "api_call",
                    "external_sdk",
                    "amazon_utils",
                    "JSON Exception",
                    e
                )
            }
        }

    }

    @JavascriptInterface
    fun linkAmazonPay(amazonPayId: String?, linkCallback: String?, descriptor: String?) {
        amazonLinkCallback = linkCallback
        val sellerId = amazonPayId ?: ""
        val codeVerifier = APayUtils.codeVerifier
        val context = bridgeComponents.activity
        if (context == null) {
            // The no-activity message goes to descriptor, not linkCallback, although linkCallback
            // has already been stored.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(descriptor, "Activity Context is null")
            return
        }
        try {
            val logs = JSONObject()
            logs.put("method", "linkAmazonPay")
            logs.put("seller_id", sellerId)
            bridgeComponents.trackerInterface.trackLifecycle(
                "hypersdk",
                "info",
                "third_party_sdk",
                "amazon_utils",
                logs.toString()
            )
            val codeChallenge = APayUtils.generateCodeChallenge(codeVerifier)
            // Only the derived challenge goes into the authorization request; the verifier itself
            // is sent to the page after the activity launches.
            val authRequest = AmazonPayAuthorizationRequest(
                sellerId, codeChallenge
            )
            val intent = AmazonPay.createAuthorizationIntent(authRequest, context)
            // Request code 111 is not matched by onActivityResult, so this activity's result is
            // not read here.
            bridgeComponents.fragmentHooks.startActivityForResult(intent, 111, null)
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(descriptor, codeVerifier)
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                interfaceName,
                "api_call",
                "external_sdk",
                "amazon_utils",
                "Error linking amazon pay",
                e
            )
            // On failure, descriptor receives nothing; only linkCallback is told, with the
            // exception's text.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(linkCallback, e.toString())
        }
    }
}

/*
 * Runs one SDK session around a single WebView. initiate builds the WebView with JavaScript on,
 * creates each bridge with one shared Components object and exposes it to the page. terminate
 * tears all of that down again. In between, process sends merchant payloads to bridges, activity
 * results go to bridges, and back presses and permission results go to the page as
 * window.onMerchantEvent calls. Components reads the mutable activity, sdkConfig and delegate
 * fields each time it is asked, so bridges see values replaced later by initiate, process or
 * resetActivity. Before initiate there are no bridges, and evaluate does nothing while webView is
 * null.
 */
package `in`.dortarix.services

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import `in`.dortarix.hyper.core.IWorkspace
import `in`.dortarix.hypersdk.core.DuiCallback
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK core: hosts the web runtime's WebView, creates the bridges (the SDK's own modules found
 * on the class path, then the tenant's) and exposes each under its interface name. A process
 * payload goes to the bridge registered for its "service", else to every bridge in turn, and is
 * handed to the web runtime when none consumes it.
 */
class HyperServices {
    /**
     * Always the application context, so holding it does not keep an activity alive.
     */
    private val context: Context
    private val tenantParams: TenantParams
    private val clientId: String
    /**
     * Replaced by each initiate or process overload that takes an activity, and cleared by
     * resetActivity.
     */
    private var activity: FragmentActivity? = null
    /**
     * When null, the WebView is never attached to a view, and onBackPressed then returns false.
     */
    private var container: ViewGroup? = null
    private var callback: HyperPaymentsCallback? = null
    private var activityLaunchDelegate: ActivityLaunchDelegate? = null
    private var intentSenderDelegate: IntentSenderDelegate? = null
    private var requestPermissionDelegate: RequestPermissionDelegate? = null
    private var webView: WebView? = null
    /**
     * Replaced on every initiate; bridges read it through Components.sdkConfig.
     */
    private var sdkConfig = JSONObject()
    /**
     * Order matters: SDK bridges come first, then tenant bridges. process and onActivityResult
     * stop at the first bridge that consumes.
     */
    private val bridges = ArrayList<HyperBridge>()
    /**
     * Filled only by bridges calling registerService; a name registered twice keeps the later
     * bridge.
     */
    private val services = HashMap<String, HyperBridge>()

    /**
     * With no activity until initiate or process supplies one, the WebView is built on the
     * application context.
     */
    constructor(context: Context, tenantParams: TenantParams, clientId: String) {
        this.context = context.applicationContext
        this.tenantParams = tenantParams
        this.clientId = clientId
    }

    constructor(activity: FragmentActivity, container: ViewGroup?, tenantParams: TenantParams, clientId: String) {
        this.context = activity.applicationContext
        this.activity = activity
        this.container = container
        this.tenantParams = tenantParams
        this.clientId = clientId
    }

    fun initiate(activity: FragmentActivity, params: JSONObject, callback: HyperPaymentsCallback) {
        this.activity = activity
        initiate(params, callback)
    }

    /**
     * The container is set before delegating, so the initiate that follows adds the WebView to it.
     */
    fun initiate(activity: FragmentActivity, container: ViewGroup, params: JSONObject, callback: HyperPaymentsCallback) {
        this.container = container
        initiate(activity, params, callback)
    }

    /**
     * Calling initiate again first terminates the running session, so bridges are never created
     * twice. sdkConfig comes from params.payload.sdkConfig, for example
     * {"payload":{"sdkConfig":{...}}}, and is empty when either level is missing.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun initiate(params: JSONObject, callback: HyperPaymentsCallback) {
        if (isInitialised()) terminate()
        this.callback = callback
        sdkConfig = params.optJSONObject("payload")?.optJSONObject("sdkConfig") ?: JSONObject()
        // Uses the activity as the context when one is set, otherwise the application context.
        val web = WebView(activity ?: context)
        web.settings.javaScriptEnabled = true
        // The default WebViewClient stays when the callback returns null.
        callback.createDortarixSafeWebViewClient()?.let { web.webViewClient = it }
        container?.addView(web)
        webView = web
        // A single Components instance is shared by all bridges of this session.
        val components = Components()
        // SDK bridge names not on the class path are dropped. With only UPIBridge present, the
        // list is [UPIBridge] followed by the tenant's classes.
        val bridgeClasses = DEFAULT_BRIDGES.mapNotNull { loadBridgeClass(it) } + tenantParams.getBridgeClasses()
        for (bridgeClass in bridgeClasses) {
            // Each bridge class needs a public constructor taking BridgeComponents. If one lacks
            // it, getConstructor throws and the bridges created before it stay registered.
            val bridge = bridgeClass.getConstructor(BridgeComponents::class.java).newInstance(components)
            bridges.add(bridge)
            // The bridge becomes a JavaScript object in the page under its interfaceName.
            web.addJavascriptInterface(bridge, bridge.interfaceName)
        }
    }

    /**
     * True from initiate until terminate nulls the WebView.
     */
    fun isInitialised(): Boolean = webView != null

    fun process(activity: FragmentActivity, payload: JSONObject) {
        this.activity = activity
        process(payload)
    }

    fun process(activity: FragmentActivity, container: ViewGroup, payload: JSONObject) {
        this.container = container
        process(activity, payload)
    }

    fun process(payload: JSONObject) {
        // Bridges report merchant events through this; they are dropped when no callback has been
        // set.
        val merchantCallback: (JSONObject) -> Unit = { callback?.onEvent(it, null) }
        // A payload whose service no bridge registered falls through to the loop over all bridges.
        val target = services[payload.optString("service")]
        val consumed = if (target != null) {
            // With a registered target, only that bridge is asked, and its answer alone decides.
            target.process(payload, merchantCallback).processConsumed
        } else {
            // any stops at the first bridge that reports the payload consumed.
            bridges.any { it.process(payload, merchantCallback).processConsumed }
        }
        if (!consumed) {
            // JSONObject.quote turns the payload into a JavaScript string literal, so the page
            // receives JSON text as its second argument.
            evaluate("window.onMerchantEvent(\"process\", ${JSONObject.quote(payload.toString())});")
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The first bridge returning true stops the search, and the result is not reported to the
        // caller.
        bridges.any { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * A page is open while the web runtime's WebView is shown in a container: it is handed the back
     * press and consumes it; with none open, nothing does.
     */
    fun onBackPressed(): Boolean {
        // The parent is null when no container was given, or after terminate removed the view.
        if (webView?.parent == null) return false
        evaluate("window.onMerchantEvent(\"onBackPressed\", \"{}\");")
        return true
    }

    fun resetActivity(activity: FragmentActivity) {
        // Identity check: resetting an older activity after a newer one was set keeps the newer
        // one. Bridges are reset in either case.
        if (this.activity === activity) {
            this.activity = null
        }
        bridges.forEach { it.reset() }
    }

    /**
     * A set delegate takes precedence over the activity for starting activities from bridges.
     */
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        this.activityLaunchDelegate = activityLaunchDelegate
    }

    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        this.intentSenderDelegate = intentSenderDelegate
    }

    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        this.requestPermissionDelegate = requestPermissionDelegate
    }

    /**
     * Permission results go to the page, not to bridges. Example:
     * {"requestCode":7,"permissions":["android.permission.CAMERA"],"grantResults":[0]}, passed as
     * a quoted string.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val result = JSONObject()
            .put("requestCode", requestCode)
            .put("permissions", JSONArray(permissions))
            .put("grantResults", JSONArray(grantResults))
        evaluate("window.onMerchantEvent(\"onRequestPermissionsResult\", ${JSONObject.quote(result.toString())});")
    }

    fun terminate() {
        // Bridges are terminated while the WebView still exists, then both maps are emptied.
        bridges.forEach { it.terminate() }
        bridges.clear()
        services.clear()
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }

    /**
     * The payload is ignored.
     */
    fun terminate(payload: JSONObject) = terminate()

    private fun evaluate(js: String) {
        // Scripts run on the main thread, and webView is read when they run, so scripts queued
        // before terminate do nothing afterwards.
        ExecutorManager.runOnMainThread { webView?.evaluateJavascript(js, null) }
    }

    private inner class Components : BridgeComponents {
        /**
         * Prefers the current activity over the application context.
         */
        override val context: Context
            get() = activity ?: this@HyperServices.context
        override val activity: Activity?
            get() = this@HyperServices.activity
        override val sdkConfig: JSONObject
            get() = this@HyperServices.sdkConfig
        override val workspace: IWorkspace = object : IWorkspace {
            // One preferences file per clientId; preFetch writes into the same file.
            override fun getFromSharedPreference(key: String?, def: String?): String? =
                this@HyperServices.context.getSharedPreferences("dortarix_workspace_$clientId", Context.MODE_PRIVATE).getString(key, def)
        }
        override val sessionInfoInterface = object : BridgeComponents.SessionInfoInterface {
            override val deviceId: String
                get() = Settings.Secure.getString(this@HyperServices.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        override val jsCallback: DuiCallback = object : DuiCallback {
            override fun addJsToWebView(js: String) = evaluate(js)
        }
        override val callbackInvoker = object : BridgeComponents.CallbackInvoker {
            override fun invokeCallbackInDUIWebview(callback: String?, data: String?) {
                // A null callback name sends nothing. Null data becomes "", so callback "cb1" with
                // null data runs window.callUICallback("cb1", "").
                if (callback != null) {
                    evaluate("window.callUICallback(${JSONObject.quote(callback)}, ${JSONObject.quote(data ?: "")});")
                }
            }
        }
        override val fragmentHooks = object : BridgeComponents.FragmentHooks {
            override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
                // The delegate is read once into a local, so the null check and the call use the
                // same value.
                val delegate = activityLaunchDelegate
                if (delegate != null) {
                    delegate.startActivityForResult(intent, requestCode, options)
                } else {
                    // With neither a delegate nor an activity, the launch is silently skipped.
                    activity?.startActivityForResult(intent, requestCode, options)
                }
            }

            override fun startIntentSenderForResult(
                intent: IntentSender, requestCode: Int, fillInIntent: Intent?,
                flagsMask: Int, flagsValues: Int, extraFlags: Int, options: Bundle?
            ) {
                val delegate = intentSenderDelegate
                if (delegate != null) {
                    delegate.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options)
                } else {
                    activity?.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options)
                }
            }
        }
        override val trackerInterface = object : BridgeComponents.TrackerInterface {
            override fun trackAction(category: String, level: String, subCategory: String, label: String, value: Any?) {
                // All tracking goes only to logcat.
                Log.d(LOG_TAG, "$category $level $subCategory $label: $value")
            }

            override fun trackAndLogException(tag: String, category: String, subCategory: String, label: String, description: String, throwable: Throwable) {
                Log.e(tag, "$category $subCategory $label: $description", throwable)
            }

            override fun trackLifecycle(category: String, level: String, subCategory: String, label: String, value: String) {
                Log.i(LOG_TAG, "$category $level $subCategory $label: $value")
            }
        }

        override fun registerService(service: String, bridge: HyperBridge) {
            services[service] = bridge
        }
    }

    companion object {
        private const val LOG_TAG = "HyperServices"
        /**
         * Fully qualified names, loaded by reflection so the SDK runs without either module.
         */
        private val DEFAULT_BRIDGES = listOf("in.dortarix.hyperapay.APayBridge", "in.dortarix.hyperupi.UPIBridge")

        /**
         * Only a missing class is tolerated; a class that is not a HyperBridge makes asSubclass
         * throw.
         */
        private fun loadBridgeClass(name: String): Class<out HyperBridge>? = try {
            Class.forName(name).asSubclass(HyperBridge::class.java)
        } catch (e: ClassNotFoundException) {
            null
        }

        /**
         * The app's version and the SDK's bridges that this build carries.
         */
        @JvmStatic
        fun getVersions(context: Context): JSONObject {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return JSONObject()
                .put("app_version", info.versionName)
                .put("bridges", JSONArray(DEFAULT_BRIDGES.mapNotNull { loadBridgeClass(it)?.simpleName }))
        }

        /**
         * Fetches the tenant's release config into the client's workspace ahead of initiate. With
         * no OTA end point there is nothing to fetch.
         */
        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject, tenantParams: TenantParams) {
            val endPoint = tenantParams.getOTAEndPoint()
            if (endPoint.isBlank()) return
            // Takes clientId from the nested "payload" object when that object exists, and from
            // the top level only when it does not.
            val clientId = payload.optJSONObject("payload")?.optString("clientId") ?: payload.optString("clientId")
            val prefs = context.applicationContext.getSharedPreferences("dortarix_workspace_$clientId", Context.MODE_PRIVATE)
            // The fetch runs on a background thread, so preFetch returns before anything is
            // stored.
            ExecutorManager.runOnBackgroundThread {
                try {
                    val connection = URL(endPoint).openConnection() as HttpURLConnection
                    try {
                        // Any response other than 200 leaves the stored config as it was.
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            val config = connection.inputStream.bufferedReader().use { it.readText() }
                            // Stored per tenant with apply, so the write to disk is asynchronous.
                            prefs.edit().putString("release_config_${tenantParams.getTenant()}", config).apply()
                        }
                    } finally {
                        // Disconnects even when reading the body throws.
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    // Failures are only logged; the caller is not told.
                    Log.e(LOG_TAG, "preFetch failed", e)
                }
            }
        }
    }
}

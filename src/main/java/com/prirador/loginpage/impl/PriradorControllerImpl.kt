/*
 * Runs a login flow in a custom tab for one host activity and returns the outcome to a single
 * callback. requestToken stores the app id and starts a background room fetch. startLogin then
 * checks its preconditions and the optional phone or email, builds the login URL from app, device
 * and room data, and opens it. If the room reports a connected state, it also starts or reuses a
 * bound foreground service. The outcome comes back through launchActivity as a deep link with a
 * token or a Base64 error; it waits in the shared result manager until deliverResult finds both a
 * resumed activity and a callback. Lifecycle callbacks keep the resumed flag current, and release
 * stops the service and cancels background jobs.
 */
package com.prirador.loginpage.impl

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import android.util.Patterns
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.prirador.loginpage.main.ConnectCloseActivity
import com.prirador.loginpage.main.PriradorController
import com.prirador.loginpage.model.AuthEvent
import com.prirador.loginpage.model.ErrorType
import com.prirador.loginpage.model.LoginPageParams
import com.prirador.loginpage.model.PriradorResult
import com.prirador.loginpage.model.ProviderType
import com.prirador.loginpage.model.toJson
import com.prirador.loginpage.repo.PriradorConnectivityManager
import com.prirador.loginpage.service.ConnectService
import com.prirador.loginpage.service.PriradorCustomTabClient
import com.prirador.loginpage.service.TabEvent
import com.prirador.loginpage.util.CreateRoomUseCase
import com.prirador.loginpage.util.InstallUtils
import com.prirador.loginpage.util.ResourceManager
import com.prirador.loginpage.util.Tuple
import com.prirador.loginpage.util.Utility
import com.prirador.loginpage.util.collectAppInfo
import com.prirador.loginpage.util.encodeJsonToBase64
import com.prirador.tesseract.sim.SimDetailProvider
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

class PriradorControllerImpl(private val activity: Activity) : PriradorController,
    ConnectControllerService {
    companion object {
        /**
         * Held in the companion, so every controller instance in the process shares one result
         * slot. A result stored by one instance can therefore be delivered by another.
         */
        val resultManager = PriradorResultManager()

        /**
         * Flattens a JSON object into query parameters. Nested objects recurse and drop their
         * parent key, so {"a":1,"b":{"c":"x"}} yields a=1&c=x. Arrays and other values are
         * appended through toString.
         */
        fun appendJsonParams(json: JSONObject, builder: Uri.Builder) {
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // opt returns null only for a missing key. JSONObject.NULL is a real object, so it
                // passes this check and is appended as the text "null".
                val value = json.opt(key) ?: continue
                when (value) {
                    is JSONObject -> appendJsonParams(value, builder)
                    else -> builder.appendQueryParameter(key, value.toString())
                }
            }
        }

        /**
         * With no callback set, the error is dropped before the event is sent. The callback runs
         * on the main dispatcher because callers such as startLogin may run on any thread.
         */
        fun sendErrorResult(impl: PriradorControllerImpl, error: PriradorResult.Error) {
            val callback = impl.resultCallback ?: return
            val json = error.toJson()
            impl.resourceManager.sendEvent("native_lp_error_result", json)
            impl.mainScope.launch {
                callback(error)
            }
        }
    }

    private val appContext = activity.applicationContext
    /**
     * Stays empty until requestToken sets it; startLogin refuses to run while it is empty.
     */
    private var appId = ""
    /**
     * The tab client reports back through onCustomTabClientEvent, which forwards only client
     * result events.
     */
    private val customTabClient = PriradorCustomTabClient(activity, ::onCustomTabClientEvent)
    private var serviceBinder: ConnectService.ConnectServiceBinder? = null
    private var resultCallback: ((PriradorResult) -> Unit)? = null
    /**
     * True from a (post-)resume until the next pause of this activity. launchActivity uses it to
     * decide whether to deliver a result right away or wait for the next resume.
     */
    private var activityResumed = false
    /**
     * Lets startLogin suspend after binding until onServiceConnected completes it.
     */
    private var connectDeferred: CompletableDeferred<Unit>? = null
    /**
     * Cleared under the instance lock in release, where every still-active job is cancelled.
     */
    private val jobs = mutableListOf<Job>()
    /**
     * Moves NONE to INIT when binding is requested and INIT to RUNNING on connection. It returns
     * to NONE on disconnection or when connect() tears the service down.
     */
    private var connectServiceState = ConnectServiceState.NONE
    private var lastActionState = LastActionState.None
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * The SupervisorJob keeps one failing child from cancelling the others. Failures are only
     * logged, and only in debug builds.
     */
    private val ioScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            if (Utility.debugEnabled) {
                Log.e("PRIRADOR_CON", "", throwable)
            }
        }
    )

    /**
     * Lazy, so it captures appId at first use. requestToken sets appId before touching it; if
     * appId changes later, the use case keeps the first value.
     */
    private val createRoomUseCase by lazy { CreateRoomUseCase(ioScope, appId) }
    private val resourceManager = ResourceManager

    init {
        activity.application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            // Below API Q the resumed flag and delivery are driven from here. Q and above use
            // onActivityPostResumed instead, so each resume delivers exactly once on either
            // version.
            override fun onActivityResumed(activity: Activity) {
                if (this@PriradorControllerImpl.activity != activity) return
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    activityResumed = true
                    deliverResult()
                }
            }

            override fun onActivityPostResumed(activity: Activity) {
                if (activity != this@PriradorControllerImpl.activity) return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activityResumed = true
                    deliverResult()
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (this@PriradorControllerImpl.activity != activity) return
                activityResumed = false
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            // Unregisters once this activity is destroyed, so the lifecycle callbacks stop
            // referencing this controller.
            override fun onActivityDestroyed(activity: Activity) {
                if (this@PriradorControllerImpl.activity != activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }

        })
        val weakAppContext = WeakReference(appContext)
        val prefs = appContext.getSharedPreferences("connect_shared_pref_store", Context.MODE_PRIVATE)
        // The install id is persisted across launches. On first run it is a random UUID, a hyphen
        // and the current epoch milliseconds, saved asynchronously with apply.
        val installId = prefs.getString("elderwand_install_id", "") ?: ""
        if (installId.isNotEmpty()) {
            ResourceManager.installId = installId
        } else {
            ResourceManager.installId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis()
            prefs.edit().run {
                putString("elderwand_install_id", ResourceManager.installId)
                apply()
            }
        }

        // Copies the collected app info into the shared extra parameters, overwriting any entries
        // with the same key.
        collectAppInfo(appContext).let { map ->
            map.entries.forEach { (key, value) -> ResourceManager.extraParams[key] = value }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            connectServiceState = ConnectServiceState.RUNNING
            // Assumes the bound service returns ConnectServiceBinder. The service gets a weak
            // back-reference to this controller.
            serviceBinder = (binder as ConnectService.ConnectServiceBinder)
                .also { connectBinder ->
                    connectBinder.service.serviceRef = WeakReference(this@PriradorControllerImpl)
                }
            // Completes a waiting startLogin once, then clears the field so a later reconnection
            // cannot complete a stale deferred.
            connectDeferred?.takeIf { !it.isCompleted }
                ?.also {
                    it.complete(Unit)
                    connectDeferred = null
                }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Resetting to NONE means the next connected startLogin starts and binds the service
            // again.
            connectServiceState = ConnectServiceState.NONE
            serviceBinder = null
        }
    }

    override fun reportAuthEvent(
        event: AuthEvent,
        fallback: Boolean,
        providerType: ProviderType,
        providerInfo: Map<String, String>
    ) {
        // Event names are prefixed and lowercased, so an event whose text is "Foo" is sent as
        // native_lp_cle_foo. The provider type gets the same treatment.
        val eventName = "native_lp_cle_$event".lowercase()
        val payload = JSONObject().apply {
            put("fallback", fallback.toString())
            put("providerType", "native_lp_cle_$providerType".lowercase())
            // The providerInfo object is added only when the map has entries; fallback is always
            // sent as the text "true" or "false".
            if (providerInfo.isNotEmpty()) {
                val infoJson = JSONObject()
                providerInfo.forEach { (key, value) ->
                    infoJson.put(key, value)
                }
                put("providerInfo", infoJson)
            }
        }
        resourceManager.sendEvent(eventName, payload)
    }

    /**
     * Sends the closed event, then calls connect(), which unbinds and shuts down the service and
     * releases the tab client. Finally it cancels the tracked jobs under the lock.
     */
    override fun release() {
        resourceManager.sendEvent("native_lp_service_closed")
        connect()
        synchronized(this) {
            jobs.forEach {
                if (it.isActive) it.cancel(null)
            }
            jobs.clear()
        }
    }

    override fun connect() {
        // The early return makes repeated calls harmless. unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (connectServiceState == ConnectServiceState.NONE) return
        connectServiceState = ConnectServiceState.NONE
        appContext.unbindService(serviceConnection)
        serviceBinder?.let {
            val service = it.service
            ConnectService.shutdown(service)
        }
        serviceBinder = null
        customTabClient.release()
    }

    /**
     * Only deep links with host "prirador" are handled. Of those, only a last segment of "close"
     * produces a result.
     */
    override fun launchActivity(activity: Activity, intent: Intent) {
        val uri = intent.data ?: return
        if ("prirador" != uri.host) return
        if (Utility.debugEnabled) {
            uri.toString()
        }

        val json = JSONObject().apply {
            put("deeplink", uri.toString())
        }
        resourceManager.sendEvent("native_lp_on_new_intent", json)
        if ("close" == uri.lastPathSegment) {
            // CLEAR_TOP with SINGLE_TOP brings the close activity to the front, removing
            // activities stacked above it rather than creating another copy.
            val intent = Intent(activity, ConnectCloseActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(intent)
            val token = uri.getQueryParameter("token")
            val errorBase64 = uri.getQueryParameter("error")
            // A token takes precedence over an error. If the link carries neither, the result is
            // null and nothing is stored.
            val result = token?.let {
                PriradorResult.Success(token, ResourceManager.trackingSessionId)
            } ?: errorBase64?.let { base64 ->
                try {
                    // Missing JSON fields do not throw. optString gives "" and optInt gives 0, and
                    // those defaults are passed on in the error.
                    val decoded = String(Base64.decode(base64, Base64.NO_PADDING or Base64.NO_WRAP))
                    val json = JSONObject(decoded)
                    val type = ErrorType.fromString(json.optString("errorType"))
                    val code = json.optInt("errorCode")
                    val message = json.optString("errorMessage")
                    PriradorResult.Error(type, code, message, ResourceManager.trackingSessionId)
                } catch (e: Exception) {
                    // Any Base64 or JSON parse failure becomes an INITIATE error with code 11000,
                    // carrying the exception message when there is one.
                    PriradorResult.Error(
                        ErrorType.INITIATE,
                        11000,
                        e.message ?: "error while parsing base64 provided by cct",
                        ResourceManager.trackingSessionId
                    )
                }
            }
            result?.let {
                // Stored first so that, if the activity is not resumed, the next resume or
                // setCallback can still deliver it.
                resultManager.result = it
                if (activityResumed) deliverResult()
            }
        }
    }

    /**
     * Synchronized because lifecycle callbacks, setCallback and launchActivity can all call it. If
     * the tab was opened (state Start) and the activity resumes with no stored result, for example
     * after the user pressed back, it reports "User cancelled" with code 10000. Setting
     * ResponseSent stops later resumes from repeating that error.
     */
    @Synchronized
    private fun deliverResult() {
        // Returning before takeResult leaves any pending result in the manager for a later call.
        val callback = resultCallback ?: return
        val result = resultManager.takeResult()
        result?.let {
            if (result is PriradorResult.Error) {
                resourceManager.sendEvent("native_lp_web_error_result", result.toJson())
            } else {
                resourceManager.sendEvent("native_lp_success_result")
            }
            callback(result)
            lastActionState = LastActionState.ResponseSent
        } ?: run {
            // no result was returned after the login page was started
            if (lastActionState == LastActionState.Start) {
                val error = PriradorResult.Error(
                    ErrorType.INITIATE,
                    10000,
                    "User cancelled",
                    ResourceManager.trackingSessionId
                )
                resourceManager.sendEvent("native_lp_error_result", error.toJson())
                callback(error)
                lastActionState = LastActionState.ResponseSent
            }
        }
    }

    /**
     * Delivers at once any result that arrived before the callback was set.
     */
    override fun setCallback(callback: (PriradorResult) -> Unit) {
        this.resultCallback = callback
        deliverResult()
        resourceManager.sendEvent("native_lp_callback_set")
    }

    /**
     * Checks initialization, then network, then custom tab support, then the phone or email. Each
     * failure goes to the callback and stops the flow before any URL is built.
     */
    override suspend fun startLogin(params: LoginPageParams) {
        resourceManager.sendEvent("native_lp_start_service")
        if (appId.isEmpty()) {
            val error =
                PriradorResult.Error(
                    ErrorType.INITIATE,
                    9120,
                    "Loginpage sdk not initialized",
                    ResourceManager.trackingSessionId
                )
            sendErrorResult(this, error)
            return
        }

        if (!appContext.networkAvailable()) {
            val error =
                PriradorResult.Error(
                    ErrorType.NETWORK,
                    9103,
                    "Internet is not available",
                    ResourceManager.trackingSessionId
                )
            sendErrorResult(this, error)
            return
        }

        if (!customTabClient.canUseCustomTabs) {
            val errorResult = PriradorResult.Error(
                ErrorType.INITIATE,
                9121,
                "Custom tab is not supported",
                ResourceManager.trackingSessionId
            )
            sendErrorResult(this, errorResult)
            return
        }

        // Works on a copy, so normalizing the phone and removing countryCode leave the caller's
        // map unchanged.
        val extraQueryParamsCopy = HashMap(params.extraQueryParams)
        val phoneUtil = PhoneNumberUtil.getInstance()
        // A phone number takes precedence over an email, and a phone without countryCode fails
        // with 7102. If neither is present, validation passes.
        val (result: Boolean, error: PriradorResult.Error?) = extraQueryParamsCopy["phone"]?.let { phone ->
            val countryCode = extraQueryParamsCopy["countryCode"] ?: return@let Tuple(
                false, PriradorResult.Error(
                    ErrorType.INITIATE,
                    7102,
                    "Invalid phone number",
                    ResourceManager.trackingSessionId
                )
            )
            var countryCodeCopy = countryCode
            // Adds a leading "+" when missing. For countryCode "91" and phone "9876543210", the
            // number parsed is "+919876543210" and the region comes from code 91. A non-numeric
            // code throws in toInt and ends in the 7102 catch branch.
            if (!countryCode.startsWith("+")) countryCodeCopy = "+$countryCode"
            try {
                val rawFormat = phoneUtil.getRegionCodeForCountryCode(countryCodeCopy.toInt())
                val phoneNumber = countryCodeCopy + phone
                val number = Phonenumber.PhoneNumber()
                phoneUtil.parse(phoneNumber, rawFormat, number)
                if (Utility.debugEnabled) {
                    number.toString()
                }
                if (phoneUtil.isValidNumberForRegion(number, rawFormat)) {
                    // On success the phone becomes the full prefixed number and countryCode is
                    // dropped, so only the combined value reaches the extras.
                    extraQueryParamsCopy["phone"] = phoneNumber
                    extraQueryParamsCopy.remove("countryCode")
                    Tuple(true, null)
                } else Tuple(false, PriradorResult.Error(
                    ErrorType.INITIATE,
                    7102,
                    "Invalid phone number",
                    ResourceManager.trackingSessionId
                ))
            } catch (e: Exception) {
                if (Utility.debugEnabled) {
                    Log.e("PRIRADOR_CON", "", e)
                }
                Tuple(false, PriradorResult.Error(
                    ErrorType.INITIATE,
                    7102,
                    "Invalid phone number",
                    ResourceManager.trackingSessionId
                ))
            }
        } ?: extraQueryParamsCopy["email"]?.let { email ->
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                Tuple(true, null)
            else
                Tuple(false, PriradorResult.Error(
                    ErrorType.INITIATE,
                    7104,
                    "Invalid email",
                    ResourceManager.trackingSessionId
                ))
        } ?: run {
            // With no phone or email supplied, there is nothing to validate and the login
            // proceeds.
            Tuple(true, null)
        }

        // Without a callback, a validation failure returns silently. The !! relies on every false
        // tuple above carrying an error.
        if (!result) {
            val callback = resultCallback ?: return
            val errorResult = error!!
            resourceManager.sendEvent("native_lp_error_result", errorResult.toJson())
            mainScope.launch {
                callback(errorResult)
            }
            return
        }

        // Suspends until the room JSON is ready. That JSON is flattened into the URL and is also
        // checked below for a connected state.
        val json: JSONObject = createRoomUseCase(params.waitTime)
        val customTabParam = params.customTabParam
        // The default URL appends rc5/appid/<appId> as path segments; a custom loadingUrl gets
        // appid as a query parameter instead.
        val builder = if (params.loadingUrl == null) {
            Uri.parse("https://prirador.com").buildUpon().also {
                it.appendPath("rc5")
                it.appendPath("appid")
                it.appendPath(appId)
            }
        } else {
            Uri.parse(params.loadingUrl).buildUpon().also { builder ->
                builder.appendQueryParameter("appid", appId)
            }
        }.also { builder: Uri.Builder ->
            val packageName = appContext.packageName
            builder.appendQueryParameter("packageName", packageName)
            val loginUri = "prirador." + appId.lowercase() + "://" + "prirador"
            builder.appendQueryParameter("otpl_login_uri", loginUri)
            builder.appendQueryParameter("otpl_inid", ResourceManager.installId)
            builder.appendQueryParameter("otpl_tsid", ResourceManager.trackingSessionId)
            // Room fields go after the fixed parameters. appendQueryParameter adds rather than
            // replaces, so a repeated key appears twice.
            appendJsonParams(json, builder)

            val additionalParams: MutableMap<String, String> = mutableMapOf()
            val androidId: String = Settings.Secure.getString(appContext.contentResolver, "android_id")
            additionalParams["otpl_android_id"] = androidId
            val pm = appContext.packageManager
            // Sent as "true" if either package is installed.
            val instl_wa =
                (InstallUtils.isAppInstalled(pm, "com.lanvedor") || InstallUtils.isAppInstalled(pm, "com.lanvedor.w4b")).toString()
            additionalParams["otpl_instl_wa"] = instl_wa
            additionalParams["otpl_platform"] = "android"
            additionalParams["otpl_sdk_type"] = "lp"

            for ((key, value) in additionalParams) {
                builder.appendQueryParameter(key, value)
            }

            builder.appendQueryParameter("otpl_appSignature", InstallUtils.collectSignature(appContext))
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val cellularNetwork =
                PriradorCellularNetworkImpl(appContext, PriradorConnectivityManager(connectivityManager))
            // API O and above ask whether mobile data is enabled. Older versions treat a
            // DATA_CONNECTED state as enabled.
            val isCellularDataEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cellularNetwork.telephonyManager.isDataEnabled
            } else {
                cellularNetwork.telephonyManager.dataState == TelephonyManager.DATA_CONNECTED
            }
            builder.appendQueryParameter("otpl_isCellularDataEnabled", isCellularDataEnabled.toString())
            // SIM details are only added on API 22 and above. The lazy delegate just defers
            // building the provider until the line below uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val simDetailProvider by lazy {
                    SimDetailProvider(appContext)
                }
                builder.appendQueryParameter("otpl_simdetail", encodeJsonToBase64(simDetailProvider.buildSimInfo()))
            }

            // The caller passes the colour without "#", which is prepended here.
            customTabParam.backgroundColor?.let { bgColor: String? ->
                builder.appendQueryParameter("otpl_bg", "#$bgColor")
            }
        }

        // The remaining extra parameters, including a normalized phone, travel as one Base64 JSON
        // value. The parameter is omitted when the map is empty.
        val extras = if (extraQueryParamsCopy.isEmpty()) ""
        else encodeJsonToBase64(JSONObject().apply {
            extraQueryParamsCopy.forEach {
                put(it.key, it.value)
            }
        })
        if (extras.isNotEmpty()) {
            builder.appendQueryParameter("otpl_extras", extras)
        }
        val uri = builder.build()
        // Set before the tab opens, so a resume without a result is reported as a cancellation.
        lastActionState = LastActionState.Start
        // The tab opens on the main thread without waiting, so service start-up below runs
        // concurrently.
        mainScope.launch {
            customTabClient.openChromeTab(uri, customTabParam)
        }
        // Only a room of type CONNECTED continues. Its data object must be present, or the !!
        // throws.
        if ("CONNECTED" != json.optString("type")) return
        val connectId = json
            .optJSONObject("data")
            ?.optString("prirador_connect_id")!!

        // From NONE it starts the service (as a foreground service on O and above), binds it, and
        // suspends until onServiceConnected. RUNNING reuses the binder directly; INIT starts no
        // client for this call.
        if (connectServiceState == ConnectServiceState.NONE) {
            val deferred = CompletableDeferred<Unit>()
            connectServiceState = ConnectServiceState.INIT
            val intent = Intent(appContext, ConnectService::class.java).apply {
                putExtra("appId", appId)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent)
            } else {
                appContext.startService(intent)
            }
            appContext.bindService(
                intent, serviceConnection, Context.BIND_AUTO_CREATE
            )
            connectDeferred = deferred
            deferred.await()
            serviceBinder?.service?.startClient(connectId)
        } else if (connectServiceState == ConnectServiceState.RUNNING) {
            serviceBinder?.service?.startClient(connectId)
        }
    }

    /**
     * Sets the shared id and appId, starts the room prefetch as a tracked job, and returns the
     * tracking session id through the callback at once. When custom tabs are available it also
     * pre-connects the tab client.
     */
    override fun requestToken(appId: String, callback: (String) -> Unit) {
        ResourceManager.machineId = appId
        this.appId = appId
        resourceManager.sendEvent("native_lp_initialization_started")
        val job = ioScope.launch {
            createRoomUseCase.sneakRoomId().await()
        }
        jobs.add(job)
        lastActionState = LastActionState.Init
        callback(ResourceManager.trackingSessionId)
        if (customTabClient.canUseCustomTabs) {
            customTabClient.connect()
        }
    }

    /**
     * Results from the tab client bypass the result manager and lastActionState. They go straight
     * to the callback on whatever thread raised the event.
     */
    private fun onCustomTabClientEvent(event: TabEvent) {
        if (event is TabEvent.ClientResultEvent) {
            this.resultCallback?.invoke(event.result)
        }
    }
}

/**
 * From API M it requires the active network to declare the internet capability, which does not
 * mean the connection has been validated. Older versions rely on the active NetworkInfo reporting
 * connected.
 */
private fun Context.networkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    } else {
        connectivityManager.activeNetworkInfo?.isConnected == true
    }
}

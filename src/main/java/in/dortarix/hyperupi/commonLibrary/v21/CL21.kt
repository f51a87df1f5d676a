/*
 * Connects the CLInterface operations to the CLServices library. Each operation wraps its library
 * call in a CLTask whose runOnInit builds the callback string, then hands that task to handleInit.
 * handleInit starts the library service on the main thread. When the service connects, it stores
 * the delivered CLServices instance, passes the task to executeAndSendCLCallback, and then drains
 * tasks that other calls queued while the connection was pending. The connection flag, the stored
 * instance, the queue and IO_LOCK live in the companion object, so every CL21 instance shares
 * them. getCredentials also reports its result later through a ResultReceiver, and the two
 * device-support checks skip handleInit altogether.
 */
package `in`.dortarix.hyperupi.commonLibrary.v21

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface.CLTask
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices
import org.npci.upi.security.services.ServiceConnectionStatusNotifier

/**
 * Keeps bridgeComponents as a property because tasks and receivers use its trackerInterface and
 * jsCallback long after the constructor has returned.
 */
class CL21(private val bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {

    companion object {

        /**
         * Set to true once the service reports a connection. In the already-started path of
         * handleInit, this flag plus a non-null cLInstance lets a task run at once instead of
         * being queued.
         */
        private var isServiceConnected = false

        /**
         * Monitor shared by the connection callback and the timeout timer. Storing the instance
         * and running the first task therefore cannot interleave with the timer's check of lock
         * and its clearing of the queue.
         */
        private val IO_LOCK: Any = Any()

        /**
         * Instance kept at class level, so calls made on any CL21 object reuse the one instance
         * delivered by the connection. The suppression covers holding it in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var npciClServices: CLServices? = null

        /**
         * Holds tasks waiting for a connection that another call already started, each with the
         * callback flag it was queued under.
         */
        private val clTaskQueue: Queue<Pair<CLTask, Boolean>> = ConcurrentLinkedQueue()

    }

    /**
     * This object's own copy of the last stored instance. cLInstance falls back to it only when
     * the shared field is null, and setCLInstance can promote it back into the shared field.
     */
    private var orgNpciCLService: CLServices? = null

    /**
     * Resolves the instance in a fixed order: the shared field, then this object's copy, then the
     * library's static getClServicesInstance. The static lookup's result is returned without being
     * stored. Null comes back when all three give nothing or the static call throws, and each task
     * then falls back to the plain callback string.
     */
    private val cLInstance: CLServices?
        get() {
            // Detail text for the debug events below; it is the literal word, not a null
            // reference.
            val delegateNullMsg: String = "null"
            return if (npciClServices == null) {
                if (orgNpciCLService != null) {
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "Get CL Service Instance From Member",
                            delegateNullMsg
                        )
                    orgNpciCLService
                } else {
                    var clServices: CLServices? = null
                    try {
                        val clServicesInstance = CLServices.getClServicesInstance()
                        if (clServicesInstance == null) {
                            bridgeComponents.trackerInterface
                                .trackAction(
                                    "system",
                                    "debug",
                                    "cl_interface",
                                    "Get CL Service Instance",
                                    delegateNullMsg
                                )
                        } else {
                            clServices = clServicesInstance
                        }
                    } catch (e: Exception) {
                        // Any exception from the static lookup is logged and the getter yields
                        // null, so the task gets an answer instead of an exception.
                        bridgeComponents.trackerInterface
                            .trackAndLogException(
                                LOG_TAG,
                                "api_call",
                                "external_sdk",
                                "cl_interface",
                                "Exception in getCLInstance : getClServicesInstance function not found",
                                e
                            )
                    }
                    clServices
                }
            } else {
                npciClServices
            }
        }

    /**
     * Stores an instance and reports whether one is now available. A non-null argument is stored
     * and true returned. For null it tries the static getClServicesInstance, and if that is also
     * null it promotes this object's earlier copy, returning false only when no copy exists. An
     * exception from the static lookup is logged and still yields true. handleInit uses the result
     * as the success flag for executeAndSendCLCallback.
     */
    private fun setCLInstance(orgNpciCLService: CLServices?): Boolean {
        if (validateIfCLInstanceIsNull(orgNpciCLService)) {
            try {
                // validateIfCLInstanceIsNull already stores a non-null static instance as a side
                // effect, so skipping this branch means storage is done.
                if (validateIfCLInstanceIsNull(CLServices.getClServicesInstance())) {
                    if (this.orgNpciCLService == null) {
                        return false
                    }
                    // Makes this object's earlier copy the shared instance so that calls on other
                    // CL21 objects resolve it too.
                    npciClServices = this.orgNpciCLService as CLServices
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface
                    .trackAndLogException(
                        LOG_TAG,
                        "api_call",
                        "external_sdk",
                        "cl_interface",
                        "Exception in setCLInstance : getClServicesInstance function not found",
                        e
                    )
            }
        }
        return true
    }

    /**
     * Returns true for null. Besides the check, any non-null instance is stored in both the shared
     * and the member field and lock is cleared. Clearing lock stops the ten-second timer in
     * handleInit from failing a queued task once an instance has arrived.
     */
    private fun validateIfCLInstanceIsNull(orgNpciCLService: CLServices?): Boolean {
        bridgeComponents.trackerInterface
            .trackAction(
                "system",
                "debug",
                "cl_interface",
                "Set CL Service Instance",
                "true"
            )
        if (orgNpciCLService == null) {
            bridgeComponents.trackerInterface
                .trackAction(
                    "system",
                    "debug",
                    "cl_interface",
                    "Set CL Service Instance",
                    "null"
                )
            return true
        }
        npciClServices = orgNpciCLService
        this.orgNpciCLService = orgNpciCLService
        lock = false
        return false
    }

    /**
     * Fixed string returned without asking the library; getVersionFromCL is the call that reads
     * the version from the connected library.
     */
    override fun getCLVersion(): String {
        return "1.8"
    }

    override fun getBalance(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        // Passes the library's balance reply through unchanged as the callback result, whereas
        // getUPILiteBalance extracts only the balance field from the same call.
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance = this@CL21.cLInstance
                return if (cLInstance != null) {
                    var balance = cLInstance.getBalance(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "LITE_BALANCE",
                            balance
                        )
                    // When no result string is built from the callback and balance, the plain
                    // callback string is used instead, so the caller is still answered. Every
                    // library-backed task below uses the same fallback.
                    getCallbackStringWithResult(callback, balance) ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        // Going through handleInit means the task runs only once the service is connected or known
        // to be connected; triggerCallback keeps its default.
        handleInit(clTask = clTask)
    }

    override fun getUPILiteBalance(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance = this@CL21.cLInstance
                return if (cLInstance != null) {
                    var upiBalance: String
                    val balance = cLInstance.getBalance(mobileNumber, deviceId, accountReferenceId)
                    try {
                        // Reads just the balance field: for a reply of {"balance":"250.00"} the
                        // callback receives 250.00.
                        upiBalance = JSONObject(balance).getString("balance")
                    } catch (e: JSONException) {
                        bridgeComponents.trackerInterface
                            .trackAndLogException(
                                LOG_TAG,
                                "api_call",
                                "external_sdk",
                                "cl_interface",
                                "Exception in getBalance while parsing JSON",
                                e
                            )
                        // A reply that is not JSON, or has no balance field, gives the text null
                        // instead of an error. The tracked event below still carries the raw
                        // reply.
                        upiBalance = "null"
                    }
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "LITE_BALANCE",
                            balance
                        )
                    getCallbackStringWithResult(callback, upiBalance) ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun getChallenge(type: String?, deviceId: String?, callback: String?) {
        val clTask: CLTask =
            object : CLTask {
                override fun runOnInit(): String? {
                    val cLInstance = this@CL21.cLInstance
                    return if (cLInstance != null) {
                        val challenge = cLInstance.getChallenge(type, deviceId)
                        // This JSON exists only for the debug event; the callback receives the raw
                        // challenge string returned by the library.
                        val challengeJson = JSONObject()
                        try {
                            challengeJson.put("type", type)
                            challengeJson.put("deviceId", deviceId)
                            challengeJson.put("challenge", challenge)
                        } catch (e: JSONException) {
                            bridgeComponents.trackerInterface.
                                trackAndLogException(
                                    LOG_TAG,
                                    "api_call",
                                    "external_sdk",
                                    "cl_interface",
                                    "Exception in getChallenge",
                                    e
                                )
                        }
                        bridgeComponents.trackerInterface
                            .trackAction(
                                "system",
                                "debug",
                                "cl_interface",
                                "CHALLENGE",
                                challengeJson
                            )
                        // The challenge text is attached as it came from the library, without the
                        // type and deviceId gathered above.
                        getCallbackStringWithResult(callback, challenge)
                            ?: getCallbackString(callback)
                    } else {
                        getCallbackString(callback)
                    }
                }
            }
        handleInit(clTask = clTask)
    }

    override fun isBound(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance = this@CL21.cLInstance
                return if (cLInstance != null) {
                    var bound = cLInstance.isBound(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface
                        .trackAction("system", "debug", "cl_interface", "UPI_BOUND", bound)
                    getCallbackStringWithResult(callback, bound) ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun isUpiLiteBound(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // Same isBound call as in isBound above; the two methods differ only in the
                    // event name they track.
                    var bound = cLInstance.isBound(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "UPI_LITE_BOUND",
                            bound
                        )
                    getCallbackStringWithResult(callback, bound) ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun registerApp(
        appName: String?, mobileNumber: String?,
        deviceId: String?, hmac: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // random is passed as the fifth argument alongside the four values received
                    // from the caller.
                    val register = cLInstance.registerApp(
                        appName,
                        mobileNumber,
                        deviceId,
                        hmac,
                        random
                    )
                    // Inputs and result are collected here only for the debug event, not for the
                    // callback.
                    val registerJson = JSONObject()
                    try {
                        registerJson.put("appName", appName)
                        registerJson.put("mobileNumber", mobileNumber)
                        registerJson.put("deviceId", deviceId)
                        registerJson.put("hmac", hmac)
                        registerJson.put("register", register)
                    } catch (e: JSONException) {
                        bridgeComponents.trackerInterface.
                            trackAndLogException(
                                LOG_TAG,
                                "api_call",
                                "external_sdk",
                                "cl_interface",
                                "Exception in registerApp",
                                e
                            )
                    }
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "REGISTER_APP",
                            registerJson
                        )
                    // The library result is turned into text with toString before being attached
                    // to the callback.
                    getCallbackStringWithResult(callback, register.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun registerVaultOnboarding(
        mobileNumber: String?, deviceId: String?,
        accountReferenceId: String?, xmlPayload: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // The response is tracked as returned and sent as text through toString.
                    var response =
                        cLInstance.registerVaultOnboarding(
                            mobileNumber, deviceId,
                            accountReferenceId, xmlPayload
                        )
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "LITE_ONBOARDING",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun registerUPILiteOnboarding(
        mobileNumber: String?, deviceId: String?,
        accountReferenceId: String?, xmlPayload: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // Makes the same registerVaultOnboarding call as registerVaultOnboarding
                    // above; only the tracked event name differs.
                    val response = cLInstance.registerVaultOnboarding(
                        mobileNumber, deviceId,
                        accountReferenceId, xmlPayload
                    )
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "UPI_LITE_ONBOARDING",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun registerState(
        mobileNumber: String?, deviceId: String?,
        accountReferenceId: String?, riskParams: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // Risk parameters are forwarded as received, and the response is sent back as
                    // text.
                    var response =
                        cLInstance.registerState(
                            mobileNumber, deviceId,
                            accountReferenceId, riskParams
                        )
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "LITE_STATE",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
       handleInit(clTask = clTask)
    }

    override fun registerUPILiteState(
        mobileNumber: String?, deviceId: String?,
        accountReferenceId: String?, riskParams: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // Calls registerState exactly as registerState above and tracks the same
                    // LITE_STATE event name.
                    val response = cLInstance.registerState(
                        mobileNumber, deviceId,
                        accountReferenceId, riskParams
                    )
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "LITE_STATE",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    override fun removeBioAuthData(
        mobileNumber: String?, deviceId: String?,
        appName: String?, bioAuthRef: String?, callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // The library response is tracked and then sent back as text, like the other
                    // register calls.
                    val response = cLInstance.removeBioAuthData(
                        mobileNumber,
                        deviceId,
                        appName,
                        bioAuthRef
                    )
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "REMOVE_BIO_AUTH_DATA",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    /**
     * Unlike the other operations, the result arrives in two steps. The task starts the library's
     * credential flow and at once returns a callback with an empty result. The receiver later
     * pushes a second callback, carrying the collected data, straight into the web view.
     */
    override fun getCredentials(
        keyCode: String?, listKeyPayload: String?,
        credAllowed: String?, configuration: String?,
        salt: String?, payInfo: String?,
        trust: String?, languagePref: String?, callback: String?
    ) {
        // Handler() with no arguments binds to the looper of the thread calling getCredentials, so
        // onReceiveResult is delivered on that thread. The calling thread must therefore have a
        // looper.
        val handler: Handler = Handler()
        val resultReceiver: ResultReceiver =
            object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    super.onReceiveResult(resultCode, resultData)
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "GET_CREDENTIALS_RESP",
                            "$resultCode $resultData}"
                        )
                    // A result with no Bundle sends nothing, leaving the caller with only the
                    // immediate empty-result callback.
                    if (resultData != null) {
                        val resultJson = JSONObject()
                        // Each key is put separately, so a value that fails is logged and skipped
                        // while the remaining keys are still sent. Every value passes through wrap
                        // before it is put.
                        for (key in resultData.keySet()) try {
                            resultJson.put(key, wrap(resultData[key]))
                        } catch (e: JSONException) {
                            bridgeComponents.trackerInterface
                                .trackAndLogException(
                                    LOG_TAG,
                                    "api_call",
                                    "external_sdk",
                                    "cl_interface",
                                    "Exception in getCredentials",
                                    e
                                )
                        }
                        try {
                            // resultCode is put after all Bundle keys, so a Bundle key with that
                            // same name is overwritten by it.
                            resultJson.put("resultCode", resultCode)
                        } catch (e: Exception) {
                            bridgeComponents.trackerInterface
                                .trackAndLogException(
                                    LOG_TAG,
                                    "api_call",
                                    "external_sdk",
                                    "cl_interface",
                                    "Exception in getCredentials",
                                    e
                                )
                        }
                        // Pushed straight to the web view because this runs outside any CLTask, so
                        // executeAndSendCLCallback does not see this result.
                        getCallbackStringWithResult(callback, resultJson.toString())?.let {
                            bridgeComponents.jsCallback?.addJsToWebView(
                                it
                            )
                        }
                    }
                }
            }
        // Wraps the local receiver in the library's receiver type, which is what getCredential
        // accepts.
        val remoteResultReceiver = CLRemoteResultReceiver(resultReceiver)
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "NPCI_CL",
                            "OPENED"
                        )
                    // If getCredential throws, the plain callback is pushed straight to the web
                    // view and the task still returns the empty-result string afterwards.
                    try {
                        cLInstance.getCredential(
                            keyCode,
                            listKeyPayload,
                            credAllowed,
                            configuration,
                            salt,
                            payInfo,
                            trust,
                            languagePref,
                            remoteResultReceiver
                        )
                    } catch (e: Exception) {
                        bridgeComponents.trackerInterface
                            .trackAndLogException(
                                LOG_TAG,
                                "api_call",
                                "external_sdk",
                                "cl_interface",
                                "Exception in getCredentials",
                                e
                            )
                        getCallbackString(callback)?.let { bridgeComponents.jsCallback?.addJsToWebView(it) }
                    }
                    // The credentials arrive later through the result receiver
                    getCallbackStringWithResult(callback, "") ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }

            // Overrides the interface flag to ask for this task to run on the main thread; the
            // other tasks keep the default.
            override val runOnMainThread: Boolean
                get() = true
        }
        // Passes false for triggerCallback, whereas every other operation keeps the default value.
        handleInit(false, clTask)
    }

    override fun unBindDevice(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // The unbind result is tracked and then sent back as text through toString.
                    var response =
                        cLInstance.unBindDevice(mobileNumber, deviceId, accountReferenceId)
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "UPI_LITE_BOUND",
                            response
                        )
                    getCallbackStringWithResult(callback, response.toString())
                        ?: getCallbackString(
                            callback
                        )
                } else {
                    getCallbackString(callback)
                }
            }
        }
       handleInit(clTask = clTask)
    }

    /**
     * Runs a task against a connected service. initService is called first, and the code handles
     * two kinds of answer. A connection callback stores the instance and runs the task. An
     * exception whose message is Service already initiated runs the task at once if connected, or
     * otherwise queues it for the pending connection. Any other exception fails the task.
     * triggerCallback travels with the task into every executeAndSendCLCallback call, including
     * calls made from the queue.
     */
    override fun handleInit(
        triggerCallback: Boolean,
        clTask: CLTask
    ) {
        // Both the start of the service and the already-started fallback run on the main thread.
        ExecutorManager.runOnMainThread(Runnable {
            try {
                CLServices.initService(context, object : ServiceConnectionStatusNotifier {
                    override fun serviceConnected(services: CLServices?) {
                        bridgeComponents.trackerInterface
                            .trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "true")
                        // This flag alone does not send later calls down the immediate path; that
                        // path also needs cLInstance to resolve.
                        isServiceConnected = true
                        findAndRemoveProvider()
                        // Storing the instance and running this call's task happen under the same
                        // monitor the timeout timer uses. The timer therefore sees either the
                        // state before both steps or after them.
                        synchronized(IO_LOCK) {
                            // A false result still runs the task, but as a failure, so the caller
                            // is answered either way.
                            if (setCLInstance(services)) {
                                executeAndSendCLCallback(clTask, triggerCallback, true)
                            } else {
                                executeAndSendCLCallback(clTask, triggerCallback, false)
                            }
                        }
                        // Run the tasks that were queued while the service was connecting
                        while (clTaskQueue.peek() != null) {
                            val queuedTask = clTaskQueue.poll()
                            if (queuedTask != null) {
                                // Queued tasks run with the callback flag they were queued under,
                                // always as successful.
                                executeAndSendCLCallback(queuedTask.first, queuedTask.second, true)
                            }
                        }
                    }

                    // Only restores the provider and tracks the event; the stored instance and
                    // isServiceConnected are left as they are.
                    override fun serviceDisconnected() {
                        addProviderBack()
                        bridgeComponents.trackerInterface
                            .trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "false")
                    }
                })
            } catch (e: Exception) {
                // This event is tracked for every exception from initService, including those
                // handled as failures below.
                bridgeComponents.trackerInterface
                    .trackAction("system", "debug", "cl_interface", "SERVICE_INITIATED", "true")
                // The message is compared exactly, so any other text, or a null message, takes the
                // failure branch.
                if ("Service already initiated" == e.message) {
                    // The task runs immediately only when a connection was reported and an
                    // instance resolves. Otherwise it waits for serviceConnected to drain the
                    // queue.
                    if (isServiceConnected && cLInstance != null) {
                        executeAndSendCLCallback(clTask, triggerCallback, true)
                    } else {
                        // Queued together with its own flag, so the drain in serviceConnected
                        // replays the task unchanged.
                        clTaskQueue.add(clTask to triggerCallback)
                        // Fail the queued tasks if the service is still not available after 10 seconds
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                synchronized(IO_LOCK) {
                                    // lock is cleared whenever an instance is stored, so nothing
                                    // happens if one arrived within ten seconds. Otherwise the
                                    // whole queue is dropped and only this call's task is reported
                                    // as failed. Every queued call sets its own timer. For
                                    // example, calls queued at 0 s and 3 s fire at 10 s and 13 s;
                                    // if nothing was stored, the first timer clears both tasks and
                                    // fails the first, and the second timer then fails its own.
                                    if (lock) {
                                        clTaskQueue.clear()
                                        executeAndSendCLCallback(clTask, triggerCallback, false)
                                    }
                                }
                            }
                        }, 10000L)
                    }
                } else {
                    // Any other startup exception fails the task at once, without queuing.
                    executeAndSendCLCallback(clTask, triggerCallback, false)
                }
            }
        })
    }

    override fun getVersionFromCL(callback: String) {
        val clTask: CLTask = object : CLTask {
            override fun runOnInit(): String? {
                val cLInstance: CLServices? = this@CL21.cLInstance
                return if (cLInstance != null) {
                    // Reads the version string reported by the connected library and returns it as
                    // the result.
                    val version = cLInstance.clVersion
                    bridgeComponents.trackerInterface
                        .trackAction(
                            "system",
                            "debug",
                            "cl_interface",
                            "GET_VERSION_FROM_CL",
                            version
                        )
                    getCallbackStringWithResult(callback, version) ?: getCallbackString(callback)
                } else {
                    getCallbackString(callback)
                }
            }
        }
        handleInit(clTask = clTask)
    }

    /**
     * Skips handleInit, because isDeviceSupported is a static library call that needs only
     * context. It runs on a background thread without waiting for a connection and sends the
     * library's raw reply.
     */
    override fun isDeviceSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread(Runnable {
            val deviceSupportedResp = CLServices.isDeviceSupported(context)
            bridgeComponents.trackerInterface
                .trackAction("system", "debug", "cl_interface", "DEVICE_SUPPORTED", deviceSupportedResp)
            // Here there is no fallback string: if no result string is built, nothing is pushed to
            // the web view.
            getCallbackStringWithResult(callback, deviceSupportedResp)?.let {
                bridgeComponents.jsCallback?.addJsToWebView(it)
            }
        })
    }

    /**
     * Derives a single true or false answer from the same static device check that
     * isDeviceSupported reports in raw form, on a background thread and without a service
     * connection.
     */
    override fun isUpiLiteSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread(Runnable {
            // Starts as false, so a reply that fails to parse or lacks either key answers false.
            var isUpiLiteSupported = "false"
            val isDeviceSupportedString = CLServices.isDeviceSupported(context)
            bridgeComponents.trackerInterface
                .trackAction("system", "debug", "cl_interface", "UPI_LITE_SUPPORTED", isDeviceSupportedString)
            try {
                val deviceSupportedJson = JSONObject(isDeviceSupportedString)
                val isDeviceRooted = deviceSupportedJson.getString("isDeviceRooted")
                val supportedFeatures = deviceSupportedJson.getString("supportedFeatures")
                // toBoolean is true only for the text true, ignoring case, so any other value
                // counts as not rooted. contains is a substring test. For example, isDeviceRooted
                // false with supportedFeatures UPI,UPI-Lite gives true, while isDeviceRooted true
                // gives false whatever the features are.
                if (!isDeviceRooted.toBoolean() && supportedFeatures.contains("UPI-Lite")) {
                    isUpiLiteSupported = "true"
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface
                    .trackAndLogException(
                        LOG_TAG,
                        "api_call",
                        "external_sdk",
                        "cl_interface",
                        "Exception in isDeviceSupported while parsing JSON",
                        e
                    )
            }
            // As in isDeviceSupported, nothing is pushed when no result string is built.
            getCallbackStringWithResult(callback, isUpiLiteSupported)?.let {
                bridgeComponents.jsCallback?.addJsToWebView(it)
            }
        })
    }
}

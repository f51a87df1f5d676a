/*
 * Bridges web-view calls to the NPCI common library service for version 1.8 and returns each
 * result to the page as script built from the caller's callback name. Each public operation moves
 * to a background thread, except getCredentials, which starts on the main thread. It then calls a
 * private run helper that wraps the service call in a CLTask and passes it to handleInit.
 * handleInit starts the service, and the connect callback stores the instance under IO_LOCK, runs
 * the triggering task and then drains clTaskQueue. Calls that arrive while a start is already
 * under way either run at once when connected, or wait in the queue with a 10-second timer that
 * fails them through runHandleInit if lock is still set.
 */
package `in`.dortarix.hyperupi.commonLibrary.v18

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
 * Keeps a per-instance service reference in orgNpciCLService, while the companion fields carry the
 * connected instance, the connection flag, the lock object and the pending tasks across every
 * CL18.
 */
class CL18(val bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {

    /**
     * Last non-null service this instance received through validateIfCLInstanceIsNull; cLInstance
     * reads it when the shared npciClServices is null.
     */
    private var orgNpciCLService: CLServices? = null

    /**
     * Resolves the service in this order: the shared npciClServices, then orgNpciCLService, then
     * CLServices.getClServicesInstance(). The looked-up instance is returned but not stored, so
     * each read with both fields null asks the library again. Returns null when all three are
     * absent or the lookup throws, and performAction turns that into a callback without a result.
     */
    internal val cLInstance: CLServices?
        get() {
            var clService: CLServices? = null
            if (npciClServices == null) {
                if (orgNpciCLService != null) {
                    bridgeComponents
                        .trackerInterface
                        .trackAction("system", "debug", "cl_interface", "Get CL Service Instance From Member", "null")
                    clService = orgNpciCLService
                } else {
                    // A missing lookup method or any other exception is logged and leaves
                    // clService null, so the failure does not propagate into the task.
                    try {
                        val clServicesInstance = CLServices.getClServicesInstance()
                        if (clServicesInstance != null)
                            clService = clServicesInstance
                        else
                            bridgeComponents
                                .trackerInterface
                                .trackAction("system", "debug", "cl_interface", "Get CL Service Instance", "null")
                    } catch (exception: Exception) {
                        bridgeComponents
                            .trackerInterface
                            .trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCLInstance : getClServicesInstance function not found", exception)
                    }
                }
            } else {
                clService = npciClServices
            }
            return clService
        }

    override fun getCLVersion() = "1.8"

    /**
     * The challenge string from the service becomes the callback result; the request details built
     * in runGetChallenge are only tracked.
     */
    override fun getChallenge(type: String?, deviceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runGetChallenge(this, callback, type, deviceId)
        }
    }

    override fun getCredentials(
        keyCode: String?,
        listKeyPayload: String?,
        credAllowed: String?,
        configuration: String?,
        salt: String?,
        payInfo: String?,
        trust: String?,
        languagePref: String?,
        callback: String?
    ) {
        // Handler() binds to the calling thread's Looper, so getCredentials must be called on a
        // thread that has one, and results are handled on that thread.
        val handler = Handler()
        val resultReceiver: ResultReceiver = object : ResultReceiver(handler) {
            // Receives the credential result asynchronously, apart from the empty string that
            // runGetCredentials returns to performAction. A null Bundle sends nothing to the page.
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)
                bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "GET_CREDENTIALS_RESP", "$resultCode $resultData}")
                if (resultData != null) {
                    val result = JSONObject()
                    val keys = resultData.keySet()
                    // Each Bundle entry becomes a JSON field through wrap. A key that fails to
                    // convert is logged and left out, while the remaining keys are still added.
                    // Example: a Bundle with two keys and result code 0 yields an object with
                    // three fields, the last being resultCode 0.
                    for (key in keys) {
                        try {
                            result.put(key, wrap(resultData.get(key)))
                        } catch (e: JSONException) {
                            bridgeComponents
                                .trackerInterface
                                .trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", e)
                        }
                    }
                    try {
                        result.put("resultCode", resultCode)
                    } catch (e: Exception) {
                        bridgeComponents
                            .trackerInterface
                            .trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", e)
                    }
                    // The serialized object is the callback result; a null callback string means
                    // nothing is sent.
                    val callbackString = getCallbackStringWithResult(callback, result.toString())
                    if (callbackString != null) {
                        bridgeComponents.jsCallback?.addJsToWebView(callbackString)
                    }
                }
            }
        }
        // The local receiver is wrapped in CLRemoteResultReceiver before the service call, and
        // runGetCredentials hands this wrapper to getCredential.
        val remoteResultReceiver = CLRemoteResultReceiver(resultReceiver)
        // Unlike the other operations, which start on a background thread, this one starts
        // handleInit on the main thread.
        ExecutorManager.runOnMainThread {
            runGetCredentials(this, callback, keyCode, listKeyPayload, credAllowed, configuration, salt, payInfo, trust, languagePref, remoteResultReceiver)
        }
    }

    override fun getUPILiteBalance(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runGetUPILiteBalance(this, callback, mobileNumber, deviceId, accountReferenceId)
        }
    }

    /**
     * Answers with the fixed version string without starting or checking the service.
     */
    override fun getVersionFromCL(callback: String) {
        val data = "1.8"
        val callbackString = getCallbackStringWithResult(callback, data)
        if (callbackString != null) {
            bridgeComponents.jsCallback?.addJsToWebView(callbackString)
        }
    }

    /**
     * Starts the service and runs clTask once it is connected. Only the exact exception message
     * "Service already initiated" selects the waiting path; any other failure sends the task with
     * false at once.
     */
    override fun handleInit(triggerCallback: Boolean, clTask: CLTask) {
        try {
            CLServices.initService(context, object : ServiceConnectionStatusNotifier {
                // Sets the shared isServiceConnected flag here, while the instance itself is
                // stored later by runServiceConnected. The already-initiated path checks both
                // before running a task immediately.
                override fun serviceConnected(service: CLServices?) {
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "true")
                    isServiceConnected = true
                    // Finish the connection work off the main thread
                    ExecutorManager.runOnBackgroundThread {
                        runServiceConnected(this@CL18, triggerCallback, service, clTask)
                    }
                }

                // Calls addProviderBack before tracking the disconnect.
                override fun serviceDisconnected() {
                    addProviderBack()
                    bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_CONNECTED", "false")
                }
            })
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "SERVICE_INITIATED", "true")
            // The service is already being set up: run the task now if it is connected,
            // otherwise queue it and fail it if the lock is still held after 10 seconds
            if ("Service already initiated" == e.message) {
                if (isServiceConnected && cLInstance != null) {
                    executeAndSendCLCallback(clTask, triggerCallback, true)
                } else {
                    // Queued so that runServiceConnected can run it when the pending connection
                    // arrives.
                    clTaskQueue.add(clTask)
                    val task = Runnable {
                        runHandleInit(this@CL18, clTask, triggerCallback)
                    }
                    // Each queued task gets its own Timer, and when it fires after 10000 ms
                    // runHandleInit decides whether the task still needs failing. Example: if the
                    // service connects after 3 s, lock has been cleared and the timer does
                    // nothing; if it has not connected by 10 s, the task is sent with false.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            task.run()
                        }
                    }, 10000L)
                }
            } else {
                executeAndSendCLCallback(clTask, triggerCallback, false)
            }
        }
    }

    /**
     * Like the other UPI Lite operations, this forwards the three identifiers to the service from
     * a background thread, and the service response is the callback value.
     */
    override fun isUpiLiteBound(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runIsUpiLiteBound(this, callback, mobileNumber, deviceId, accountReferenceId)
        }
    }

    override fun isUpiLiteSupported(callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runIsUpiLiteSupported(this, callback)
        }
    }

    /**
     * Also passes the inherited random value to the service; the tracked JSON echoes the inputs
     * together with the returned registration result.
     */
    override fun registerApp(appName: String?, mobileNumber: String?, deviceId: String?, hmac: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runRegisterApp(this, callback, appName, mobileNumber, deviceId, hmac)
        }
    }

    override fun registerUPILiteOnboarding(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, xmlPayload: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runRegisterUPILiteOnboarding(this, callback, mobileNumber, deviceId, accountReferenceId, xmlPayload)
        }
    }

    override fun registerUPILiteState(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, riskParams: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runRegisterUPILiteState(this, callback, mobileNumber, deviceId, accountReferenceId, riskParams)
        }
    }

    override fun unBindDevice(mobileNumber: String?, deviceId: String?, accountReferenceId: String?, callback: String?) {
        ExecutorManager.runOnBackgroundThread {
            runUnBindDevice(this, callback, mobileNumber, deviceId, accountReferenceId)
        }
    }

    /**
     * Stores the connected service and reports whether an instance is available. A non-null
     * argument is stored directly and gives true. A null argument falls back to
     * CLServices.getClServicesInstance(), then to the existing orgNpciCLService, which is copied
     * to the shared field. False comes only when all three are null, and a thrown lookup is logged
     * and still returns true.
     */
    private fun setCLInstance(orgNpciCLService: CLServices?): Boolean {
        if (validateIfCLInstanceIsNull(orgNpciCLService)) {
            try {
                if (validateIfCLInstanceIsNull(CLServices.getClServicesInstance())) {
                    if (this.orgNpciCLService == null) {
                        return false
                    }
                    npciClServices = this.orgNpciCLService
                }
            } catch (exception: Exception) {
                bridgeComponents
                    .trackerInterface
                    .trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in setCLInstance : getClServicesInstance function not found", exception)
            }

        }
        return true
    }

    /**
     * Besides answering the null check, it has side effects: a non-null service is written to both
     * orgNpciCLService and the shared npciClServices, and lock is cleared, which stops
     * runHandleInit from failing queued tasks. Returns true only for null.
     */
    private fun validateIfCLInstanceIsNull(orgNpciCLService: CLServices?): Boolean {
        bridgeComponents
            .trackerInterface
            .trackAction("system", "debug", "cl_interface", "Set CL Service Instance", "true")
        return if (orgNpciCLService == null) {
            bridgeComponents
                .trackerInterface
                .trackAction("system", "debug", "cl_interface", "Set CL Service Instance", "null")
            true
        } else {
            this.orgNpciCLService = orgNpciCLService
            npciClServices = this.orgNpciCLService
            lock = false
            false
        }
    }

    /**
     * Runs fn with the service and passes its string through getCB, which defaults to
     * getCallbackStringWithResult. The result falls back to getCallbackString(callback) both when
     * service is null and when getCB yields null. Example: with cLInstance null, fn is never
     * called and the plain callback string is returned.
     */
    private fun performAction(
        service: CLServices?,
        callback: String?,
        getCB: (String) -> String? = { getCallbackStringWithResult(callback, it) },
        fn: (CLServices) -> String
    ): String? {
        val earlyReturn: String? = service?.let {
            getCB(fn(it))
        }
        return earlyReturn ?: getCallbackString(callback)
    }

    /**
     * Like every run helper below, this wraps the service call in a CLTask and passes false as
     * triggerCallback to handleInit; runOnInit returns the callback string built by performAction.
     */
    private fun runGetChallenge(cl18: CL18, callback: String?, type: String?, deviceId: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val challenge = service.getChallenge(type, deviceId)
                val jsonObject = JSONObject()
                // A JSON failure only affects the tracked event; the challenge is still returned
                // as the result.
                try {
                    jsonObject.put("type", type)
                    jsonObject.put("deviceId", deviceId)
                    jsonObject.put("challenge", challenge)
                } catch (e: JSONException) {
                    cl18.bridgeComponents.trackerInterface.trackAndLogException(cl18.LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getChallenge", e)
                }
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "CHALLENGE", jsonObject)
                challenge
            }
        }
    })

    private fun runGetCredentials(
        cl18: CL18,
        callback: String?,
        keyCode: String?,
        listKeyPayload: String?,
        credAllowed: String?,
        configuration: String?,
        salt: String?,
        payInfo: String?,
        trust: String?,
        languagePref: String?,
        remoteResultReceiver: CLRemoteResultReceiver
    ) = cl18.handleInit(false, object : CLTask {
        // Set true only for this task among the run helpers.
        override val runOnMainThread: Boolean
            get() = true

        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                cl18
                    .bridgeComponents
                    .trackerInterface
                    .trackAction("system", "debug", "cl_interface", "NPCI_CL", "OPENED")
                // getCredential delivers its answer through remoteResultReceiver, so the lambda
                // returns an empty string. On an exception, the plain callback is sent to the page
                // directly, and performAction still builds its own string from the empty result.
                try {
                    service.getCredential(keyCode, listKeyPayload, credAllowed, configuration, salt, payInfo, trust, languagePref, remoteResultReceiver)
                } catch (exp: Exception) {
                    cl18.bridgeComponents.trackerInterface.trackAndLogException(cl18.LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in getCredentials", exp)
                    cl18.getCallbackString(callback)?.let { cb -> cl18.bridgeComponents.jsCallback?.addJsToWebView(cb) }
                }
                ""
            }
        }
    })

    private fun runGetUPILiteBalance(cl18: CL18, callback: String?, mobileNumber: String?, deviceId: String?, accountReferenceId: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val balance = service.getUPILiteBalance(mobileNumber, deviceId, accountReferenceId)
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_BALANCE", balance)
                balance
            }
        }
    })

    /**
     * Fired by the 10-second timer. It runs under IO_LOCK so it cannot interleave with
     * setCLInstance in runServiceConnected. If lock is still set, the whole queue is cleared and
     * only this task is sent with false; each other cleared task is failed when its own timer
     * fires, provided lock is still set then.
     */
    private fun runHandleInit(cl18: CL18, clTask: CLTask, triggerCallback: Boolean) {
        synchronized(IO_LOCK) {
            if (cl18.lock) {
                clTaskQueue.clear()
                cl18.executeAndSendCLCallback(clTask, triggerCallback, false)
            }
        }
    }

    private fun runIsUpiLiteBound(cl18: CL18, callback: String?, mobileNumber: String?, deviceId: String?, accountReferenceId: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val upiLiteBoundFlag = service.isUpiLiteBound(mobileNumber, deviceId, accountReferenceId)
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_BOUND", upiLiteBoundFlag)
                upiLiteBoundFlag
            }
        }
    })

    private fun runIsUpiLiteSupported(cl18: CL18, callback: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val response = service.isUpiLiteSupported()
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_SUPPORTED", response)
                // The response is converted with toString to form the callback value.
                response.toString()
            }
        }
    })

    private fun runRegisterApp(cl18: CL18, callback: String?, appName: String?, mobileNumber: String?, deviceId: String?, hmac: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val register = service.registerApp(appName, mobileNumber, deviceId, hmac, cl18.random)
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("appName", appName)
                    jsonObject.put("mobileNumber", mobileNumber)
                    jsonObject.put("deviceId", deviceId)
                    jsonObject.put("hmac", hmac)
                    jsonObject.put("register", register)
                } catch (e: JSONException) {
                    cl18.bridgeComponents.trackerInterface.trackAndLogException(cl18.LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in registerApp", e)
                }
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "REGISTER_APP", jsonObject)
                register.toString()
            }
        }
    })

    private fun runRegisterUPILiteOnboarding(cl18: CL18, callback: String?, mobileNumber: String?, deviceId: String?, accountReferenceId: String?, xmlPayload: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val response = service.registerUPILiteOnboarding(mobileNumber, deviceId, accountReferenceId, xmlPayload)
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_ONBOARDING", response)
                response.toString()
            }
        }
    })

    private fun runRegisterUPILiteState(cl18: CL18, callback: String?, mobileNumber: String?, deviceId: String?, accountReferenceId: String?, riskParams: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val response = service.registerUPILiteState(mobileNumber, deviceId, accountReferenceId, riskParams)
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "LITE_STATE", response)
                response.toString()
            }
        }
    })

    /**
     * Runs on a background thread after connection, calling findAndRemoveProvider before anything
     * else. The instance store and the triggering task run under IO_LOCK, and the outcome of
     * setCLInstance picks true or false for that task.
     */
    private fun runServiceConnected(cl18: CL18, triggerCallback: Boolean, service: CLServices?, clTask: CLTask) {
        cl18.findAndRemoveProvider()
        synchronized(IO_LOCK) {
            if (cl18.setCLInstance(service)) {
                cl18.executeAndSendCLCallback(clTask, triggerCallback, true)
            } else {
                cl18.executeAndSendCLCallback(clTask, triggerCallback, false)
            }
        }
        // Drains the tasks queued by the already-initiated path, outside the lock. Each is passed
        // true whatever setCLInstance returned, and with this call's triggerCallback rather than
        // its own. poll can return null if another thread emptied the queue after peek, hence the
        // null check.
        var task: CLTask?
        while (clTaskQueue.peek() != null) {
            task = clTaskQueue.poll()
            if (task != null)
                cl18.executeAndSendCLCallback(task, triggerCallback, true)
        }
    }

    private fun runUnBindDevice(cl18: CL18, callback: String?, mobileNumber: String?, deviceId: String?, accountReferenceId: String?) = cl18.handleInit(false, object : CLTask {
        override fun runOnInit(): String? {
            return cl18.performAction(cl18.cLInstance, callback) { service ->
                val response = service.unBindDevice(mobileNumber, deviceId, accountReferenceId)
                cl18.bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "UPI_LITE_BOUND", response)
                response.toString()
            }
        }
    })

    /**
     * State here is static, so a connection made through one CL18 serves every later instance.
     */
    companion object {
        // Suppresses the lint warning for keeping a service object in a static field.
        @SuppressLint("StaticFieldLeak")
        /***
         * Shared by every CL18 instance.
         */
        private var npciClServices: CLServices? = null

        // @JvmField exposes the flag to Java as a plain static field. It is set true on connection
        // and checked together with cLInstance before a task is run immediately.
        @JvmField
        var isServiceConnected = false

        // Serializes the store of the service in runServiceConnected against the timeout check in
        // runHandleInit.
        private val IO_LOCK = Any()

        // A concurrent queue, because tasks are added by handleInit callers and drained from the
        // connection thread.
        private val clTaskQueue: Queue<CLTask> = ConcurrentLinkedQueue()
    }
}

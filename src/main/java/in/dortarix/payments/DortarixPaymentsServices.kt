/*
 * Wraps a HyperServices instance: each constructor picks a tenant, stores it in the shared
 * companion field and builds HyperServices, and the public methods forward to it. Payloads
 * entering initiate and process pass through modifyService, which prefixes the service name, and
 * events coming back pass through the adapter from getHyperPaymentsCallback, which strips that
 * prefix when the last payload was changed. Instance members need a constructor to have run, and
 * tenantParams can only answer once a constructor has set tenantVal.
 */
package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams

import kotlin.jvm.JvmStatic

import org.json.JSONObject

@Keep
class DortarixPaymentsServices {
    private lateinit var hyperServices: HyperServices
    /**
     * Reflects only the most recent modifyService call on this instance, so a prefixed payload
     * followed by an already-prefixed one leaves it false, and events for the first then keep
     * their prefix.
     */
    internal var isServiceModified = false

    @Keep
    constructor(context: Context, clientId: String) {
        // getTenant with no argument matches neither name, so these constructors all use the
        // DEFAULT tenant.
        getTenant()?.let {
            // tenantVal lives in the companion object, so this assignment changes the tenant seen
            // through tenantParams by every instance and by preFetch.
            tenantVal = it
            hyperServices = HyperServices(context, tenantParams ,clientId)
        }
    }

    @Keep
    fun initiate(activity: FragmentActivity, params: JSONObject, dortarixPaymentsCallback: DortarixPaymentsCallback){
        hyperServices.initiate(
            activity,
            modifyService(params),
            getHyperPaymentsCallback(dortarixPaymentsCallback)
        )
    }

    @Keep
    constructor(activity: FragmentActivity, clientId: String){
        getTenant()?.let {
            tenantVal = it
            // Passes null as the container, unlike the next constructor, which hands its ViewGroup
            // through.
            hyperServices = HyperServices(activity, null, tenantParams, clientId)
        }
    }

    @Keep
    constructor(activity: FragmentActivity, container: ViewGroup,  clientId: String) {
        getTenant()?.let {
            tenantVal = it
            hyperServices = HyperServices(activity, container, tenantParams, clientId)
        }
    }

    @Keep
    constructor(context: Context, tenant: String, clientId: String) {
        // Example: "Jp_Global" is uppercased to "JP_GLOBAL" and selects JP_GLOBAL, while "" or
        // "other" fall back to DEFAULT.
        getTenant(tenant)?.let {
            tenantVal = it
            hyperServices = HyperServices(context, tenantParams, clientId)
        }
    }

    private fun getHyperPaymentsCallback(dortarixPaymentsCallback: DortarixPaymentsCallback): HyperPaymentsCallback {
        // Adapts the caller's DortarixPaymentsCallback to HyperPaymentsCallback; each method
        // forwards, translating only the merchant view type and the event service name.
        return object : HyperPaymentsCallback{
            override fun createDortarixSafeWebViewClient(): WebViewClient? {
                return dortarixPaymentsCallback.createDORTARIXSafeWebViewClient()
            }

            override fun getMerchantView(parent: ViewGroup?, type: MerchantViewType?): View? {
                // Maps by enum constant name. valueOf throws IllegalArgumentException if
                // DortarixPaymentsMerchantViewType lacks a constant with that name.
                return dortarixPaymentsCallback.getMerchantView(parent, type?.name?.let { DortarixPaymentsMerchantViewType.valueOf(it) })
            }

            override fun onEvent(data: JSONObject?, callback: DortarixResponseHandler?) {
                // Strip the prefix that modifyService added before handing the event back
                if(isServiceModified && data != null) {
                    if(data.has("service")) {
                        var service = data.optString("service", "")
                        // Reverses modifyService, so "in.dortarix.payments" is returned to the
                        // caller as "payments".
                        if(service.startsWith("in.dortarix")) service = service.replace("in.dortarix.", "")
                        data.put("service", service)
                    }
                }
                dortarixPaymentsCallback.onEvent(data)
            }

            override fun onStartWaitingDialogCreated(waitingDialog: View?) {
                dortarixPaymentsCallback.onStartWaitingDialogCreated(waitingDialog)
            }

        }
    }

    @Keep
    fun initiate(activity: FragmentActivity, container: ViewGroup, params: JSONObject, dortarixPaymentsCallback: DortarixPaymentsCallback){
        hyperServices.initiate(
            activity,
            container,
            modifyService(params),
            getHyperPaymentsCallback(dortarixPaymentsCallback)
        )
    }

    @Keep
    fun isInitialised() = hyperServices.isInitialised()

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hyperServices.onActivityResult(requestCode, resultCode, data)
    }

    @Keep
    fun onBackPressed(): Boolean {
        return hyperServices.onBackPressed()
    }

    @Keep
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        hyperServices.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Keep
    fun process(activity: FragmentActivity, payload: JSONObject){
        // modifyService edits the payload in place before forwarding, so the caller's JSONObject
        // keeps the prefixed service name afterwards.
        hyperServices.process(activity, modifyService(payload))
    }

    @Keep
    fun resetActivity(activity: FragmentActivity){
        hyperServices.resetActivity(activity)
    }

    @Keep
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
    }

    @Keep
    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        hyperServices.setIntentSenderDelegate(intentSenderDelegate);
    }

    @Keep
    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        hyperServices.setRequestPermissionDelegate(requestPermissionDelegate);
    }

    @Keep
    fun terminate(){
        hyperServices.terminate()
    }

    @Keep
    fun terminate(payload: JSONObject){
        // Forwarded as given, without modifyService, so its service name is not prefixed and
        // isServiceModified is unchanged.
        hyperServices.terminate(payload)
    }

    @Keep
    fun initiate(params: JSONObject, dortarixPaymentsCallback: DortarixPaymentsCallback){
        hyperServices.initiate(
            modifyService(params),
            getHyperPaymentsCallback(dortarixPaymentsCallback)
        )
    }

    @Keep
    fun process(activity: FragmentActivity, container: ViewGroup, payload: JSONObject){
        hyperServices.process(
            activity,
            container,
            modifyService(payload)
        )
    }

    @Keep
    fun process(payload: JSONObject){
        hyperServices.process(modifyService(payload))
    }

    // Prefixes the service name with "in.dortarix." when it is missing
    private fun modifyService(payload: JSONObject): JSONObject {
        // An absent or empty service leaves both the payload and isServiceModified untouched, so
        // the flag keeps its previous value.
        if(payload.has("service")) {
            val service = payload.optString("service", "")
            if(service != "") {
                // Example: "payments" becomes "in.dortarix.payments" and sets the flag;
                // "in.dortarix.payments" is left as is and clears it.
                if(!service.startsWith("in.dortarix")) {
                    isServiceModified = true
                    payload.put("service", "in.dortarix.$service")
                }else {
                    isServiceModified = false
                }
            }
        }
        return payload
    }



    /**
     * @param tenant "dortarix" or "jp_global", case-insensitive; anything else maps to the default tenant
     */
    private fun getTenant(tenant: String = ""): DortarixPaymentsTenantMap? {
        // Never returns null, because the else branch covers every other string, so the callers'
        // ?.let always runs.
        return when(tenant.uppercase()) {
            "DORTARIX" -> DortarixPaymentsTenantMap.DORTARIX
            "JP_GLOBAL" -> DortarixPaymentsTenantMap.JP_GLOBAL
            else -> DortarixPaymentsTenantMap.DEFAULT
        }
    }

    companion object{
        private lateinit var tenantVal: DortarixPaymentsTenantMap
        /**
         * Each getter reads tenantVal when called, so values follow whichever constructor ran
         * last; a call before any constructor has set tenantVal throws
         * UninitializedPropertyAccessException.
         */
        private val tenantParams = object: TenantParams {
            override fun getBridgeClasses() = arrayListOf<Class<out HyperBridge>>()

            override fun getOTAEndPoint(): String = tenantVal.releaseConfigTemplateUrl

            override fun getLogsEndPoint(): JSONObject? = tenantVal.logsEndPoints

            override fun getTenant(): String = tenantVal.tenant
        }

        @Keep
        @JvmStatic
        fun getVersions(context: Context): JSONObject = HyperServices.getVersions(context)

        @Keep
        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject) {
            // Uses the shared tenantParams, so the tenant comes from the last constructed
            // instance.
            HyperServices.preFetch(context, payload, tenantParams)
        }

    }
}

/*
 * Keeps at most one HyperServices page in services at a time. openPaymentPage terminates any
 * previous page and creates a new one over android.R.id.content with fixed tenant params and the
 * payload's clientId. It initiates the page with a wrapping callback, then starts process. The
 * wrapper forwards every event to the caller and closes the page on process_result. onBackPressed
 * delegates to the current page.
 */
package `in`.dortarix.hypercheckoutlite

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONObject

/**
 * The SDK's payment page: the SDK's process runs over the activity's content and closes when it
 * reports its result.
 */
object HyperCheckoutLite {
    private var services: HyperServices? = null

    private val tenantParams = object : TenantParams {
        // No extra bridge classes, an empty OTA endpoint and no logs endpoint are supplied for the
        // fixed tenant.
        override fun getBridgeClasses() = listOf<Class<out HyperBridge>>()

        override fun getOTAEndPoint() = ""

        override fun getLogsEndPoint(): JSONObject? = null

        override fun getTenant() = "dortarix"
    }

    @JvmStatic
    fun openPaymentPage(activity: FragmentActivity, sdkPayload: JSONObject, callback: HyperPaymentsCallbackAdapter) {
        services?.terminate()
        val container = activity.findViewById<ViewGroup>(android.R.id.content)
        // A missing payload or clientId gives an empty string.
        val clientId = sdkPayload.optJSONObject("payload")?.optString("clientId") ?: ""
        val page = HyperServices(activity, container, tenantParams, clientId)
        services = page
        page.initiate(activity, container, sdkPayload, object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?) {
                // The identity check stops a late result from an older page from terminating or
                // clearing a newer one.
                if (data?.optString("event") == "process_result" && services === page) {
                    page.terminate()
                    services = null
                }
                callback.onEvent(data, handler)
            }
        })
        page.process(activity, container, sdkPayload)
    }

    @JvmStatic
    fun onBackPressed(): Boolean = services?.onBackPressed() ?: false
}

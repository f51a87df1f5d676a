/*
 * Exposes static entry points that forward to HyperCheckoutLite for opening the payment page and
 * handling back presses. openPaymentPage wraps the caller's DortarixPaymentsCallbackAdapter in a
 * HyperPaymentsCallbackAdapter. That wrapper's onEvent passes each response straight to the
 * caller, so the caller receives the events HyperCheckoutLite raises through it. Keep protects
 * these names from being removed or renamed by code shrinking.
 */
package `in`.dortarix.payments

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypercheckoutlite.HyperCheckoutLite
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import org.json.JSONObject

@Keep
class DortarixPaymentsCheckoutLite {
    companion object {
        private fun getHyperPaymentsCallbackAdapter(adapter: DortarixPaymentsCallbackAdapter): HyperPaymentsCallbackAdapter {
            // The DortarixResponseHandler is dropped, so the adapter only ever receives the JSON
            // response.
            return object : HyperPaymentsCallbackAdapter() {
                override fun onEvent(response: JSONObject?, handler: DortarixResponseHandler?) {
                    adapter.onEvent(response)
                }
            }
        }

        /**
         * JvmStatic lets Java callers invoke these methods directly on the class, without going
         * through Companion.
         */
        @JvmStatic
        @Keep
        fun onBackPressed(): Boolean {
            return HyperCheckoutLite.onBackPressed()
        }

        @JvmStatic
        @Keep
        fun openPaymentPage(activity: FragmentActivity, sdkPayload: JSONObject, callback: DortarixPaymentsCallbackAdapter) {
            HyperCheckoutLite.openPaymentPage(activity, sdkPayload, getHyperPaymentsCallbackAdapter(callback))
        }
    }
}

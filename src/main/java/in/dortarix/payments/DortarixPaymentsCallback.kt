/*
 * Declares the payment callback interface. Implementers must provide onEvent and
 * createDORTARIXSafeWebViewClient, because getMerchantView returns null and
 * onStartWaitingDialogCreated does nothing unless they are overridden.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
interface DortarixPaymentsCallback {
    fun onEvent(data: JSONObject?)

    fun getMerchantView(
        container: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?
    ): View? {
        return null;
    }

    fun onStartWaitingDialogCreated(dialogToView: View?) {

    }

    fun createDORTARIXSafeWebViewClient(): WebViewClient?
}

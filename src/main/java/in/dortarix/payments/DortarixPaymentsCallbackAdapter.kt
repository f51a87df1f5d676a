/*
 * Gives default bodies to every optional callback method so that subclasses, such as
 * DortarixPaymentsServiceHolder, only have to implement onEvent. Both factory methods return null,
 * and the dialog hook does nothing.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep

@Keep
abstract class DortarixPaymentsCallbackAdapter : DortarixPaymentsCallback {
    override fun getMerchantView(
        container: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?
    ): View? {
        return null
    }
    override fun onStartWaitingDialogCreated(dialogToView: View?) {

    }

    override fun createDORTARIXSafeWebViewClient(): WebViewClient? {
        return null
    }

}

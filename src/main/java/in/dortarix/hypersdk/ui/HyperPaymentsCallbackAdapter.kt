/*
 * The defaults return null or do nothing. HyperServices treats a null WebViewClient as leaving the
 * WebView's default client in place, so leaving it unimplemented is harmless.
 */
package `in`.dortarix.hypersdk.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import `in`.dortarix.hypersdk.core.MerchantViewType

/**
 * Leaves only onEvent to implement.
 */
abstract class HyperPaymentsCallbackAdapter : HyperPaymentsCallback {
    override fun createDortarixSafeWebViewClient(): WebViewClient? = null

    override fun getMerchantView(parent: ViewGroup?, viewType: MerchantViewType?): View? = null

    override fun onStartWaitingDialogCreated(dialogView: View?) {}
}

/*
 * These are the merchant's hooks into the SDK. HyperServices asks for a WebViewClient once per
 * initiate and passes bridge events to onEvent with a null handler.
 */
package `in`.dortarix.hypersdk.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import org.json.JSONObject

interface HyperPaymentsCallback {
    fun createDortarixSafeWebViewClient(): WebViewClient?

    fun getMerchantView(parent: ViewGroup?, viewType: MerchantViewType?): View?

    fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?)

    fun onStartWaitingDialogCreated(dialogView: View?)
}

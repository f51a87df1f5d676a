package `in`.dortarix

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyperapay.APayBridge
import `in`.dortarix.hyperupi.UPIBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PayBridgesTest {
    private val tenant = object : TenantParams {
        override fun getBridgeClasses() = listOf<Class<out HyperBridge>>()
        override fun getOTAEndPoint() = ""
        override fun getLogsEndPoint(): JSONObject? = null
        override fun getTenant() = "test"
    }
    private val callback = object : HyperPaymentsCallback {
        override fun createDortarixSafeWebViewClient(): WebViewClient? = null
        override fun getMerchantView(parent: ViewGroup?, viewType: MerchantViewType?) = null
        override fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?) {}
        override fun onStartWaitingDialogCreated(dialogView: android.view.View?) {}
    }

    private fun start(): Pair<HyperServices, WebView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        val services = HyperServices(activity, container, tenant, "client")
        services.initiate(activity, container, JSONObject(), callback)
        return services to container.getChildAt(0) as WebView
    }

    private fun lastCallback(webView: WebView): String {
        ShadowLooper.idleMainLooper()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun apayBridgeAnswersThroughTheWebRuntime() {
        val (services, webView) = start()
        val bridge = shadowOf(webView).getJavascriptInterface("APayBridge") as APayBridge

        assertFalse(bridge.checkAmazonApiKey())
        bridge.checkAmazonSdk("sdk")
        assertEquals("window.callUICallback(\"sdk\", \"false\");", lastCallback(webView))

        bridge.amazonPayProcessCharge(null, "M1", "charge")
        assertTrue(lastCallback(webView).contains("\\\"signature\\\":\\\"\\\""))

        services.onActivityResult(112, Activity.RESULT_OK, Intent().putExtra("status", "SUCCESS").putExtra("transactionId", "T1"))
        val result = lastCallback(webView)
        assertTrue(result.startsWith("window.callUICallback(\"charge\""))
        assertTrue(result.contains("T1"))
    }

    @Test
    fun upiBridgeReadsDeviceAndAsksTheCommonLibrary() {
        val (_, webView) = start()
        val bridge = shadowOf(webView).getJavascriptInterface("UPIBridge") as UPIBridge

        assertEquals("1.8", bridge.getCLVersion())
        assertEquals(24, bridge.generateRandom().length)
        assertTrue(bridge.checkCLLibrary())
        assertTrue(bridge.getContactList().contains("PERMISSION_DENIED"))
        assertFalse(bridge.isAirplaneModeOn())

        bridge.isBound("mobile", "device", "account", "bound")
        var js = ""
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            js = shadowOf(webView).lastEvaluatedJavascript ?: ""
            if (js.contains("bound")) break
            Thread.sleep(20)
        }
        val encoded = Base64.encodeToString("false".toByteArray(), Base64.NO_WRAP)
        assertEquals("window.callUICallback(\"bound\", \"$encoded\");", js)
    }
}

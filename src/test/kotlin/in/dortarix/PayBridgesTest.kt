/*
 * Drives the Amazon Pay and UPI JavaScript bridges on the WebView that HyperServices builds, by
 * calling bridge methods the way page script would. Answers are read back from the last script the
 * WebView evaluated. start() builds the services in a fresh container, and the tests look up each
 * bridge by its JS interface name. Answers have the form window.callUICallback("<name>",
 * "<value>"), where the name is the last argument the test passed. The main looper is idled before
 * reading, since answers appear only after queued tasks run.
 */
package `in`.dortarix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyperapay.APayBridge
import `in`.dortarix.hyperupi.UPIBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import java.time.Duration
import org.json.JSONArray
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
    /**
     * A minimal tenant: no extra bridge classes, an empty OTA endpoint and no logs endpoint.
     */
    private val tenant = object : TenantParams {
        override fun getBridgeClasses() = listOf<Class<out HyperBridge>>()
        override fun getOTAEndPoint() = ""
        override fun getLogsEndPoint(): JSONObject? = null
        override fun getTenant() = "test"
    }
    /**
     * Every hook is a no-op or returns null, so the services fall back to their own views and
     * clients.
     */
    private val callback = object : HyperPaymentsCallback {
        override fun createDortarixSafeWebViewClient(): WebViewClient? = null
        override fun getMerchantView(parent: ViewGroup?, viewType: MerchantViewType?) = null
        override fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?) {}
        override fun onStartWaitingDialogCreated(dialogView: android.view.View?) {}
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun start(): Pair<HyperServices, WebView> {
        // The charge logs its metrics through the pay SDK's instrumentation, which runs on WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val container = FrameLayout(activity)
        val services = HyperServices(activity, container, tenant, "client")
        services.initiate(activity, container, JSONObject(), callback)
        // Expects initiate to have put the WebView first in the container.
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
        // With no API key the bridge reports "false" for the SDK check, through the callback named
        // sdk.
        assertEquals("window.callUICallback(\"sdk\", \"false\");", lastCallback(webView))

        bridge.amazonPayProcessCharge(null, "M1", "charge")
        // Without a charge URL the answer still arrives, with an empty signature. The quotes are
        // escaped because the JSON is itself a quoted string argument.
        assertTrue(lastCallback(webView).contains("\\\"signature\\\":\\\"\\\""))

        bridge.amazonPayProcessCharge("https://pay.test/charge", "M1", "charge")
        // With a URL the bridge starts an activity for result. The test takes that intent and
        // request code from the shadow activity.
        val charge = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(BrowsingActivity::class.java, charge.intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // Delivers the redirect carrying the charge outcome. The pause and resume cycle is what
        // the test expects to make the screen set its result.
        screen.newIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("app://done?status=SUCCESS&transactionId=TX-55&signature=SIG55&orderTotalAmount=99.5"))).pause().resume()
        // Hands the screen's result back the same way the host activity would.
        services.onActivityResult(charge.requestCode, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        val result = lastCallback(webView)
        assertTrue(result.startsWith("window.callUICallback(\"charge\""))
        // The second argument is a JSON string literal. For the input callUICallback("charge",
        // "{\"status\":\"SUCCESS\"}"); the cut leaves "{\"status\":\"SUCCESS\"}", and wrapping it
        // in brackets lets JSONArray unescape it into parseable JSON.
        val details = JSONObject(JSONArray("[" + result.substringAfter(", ").removeSuffix(");") + "]").getString(0))
        assertEquals("SUCCESS", details.getString("status"))
        assertEquals("TX-55", details.getString("transactionId"))
        assertEquals("SIG55", details.getString("signature"))
        assertEquals("99.5", details.getString("orderTotalAmount"))
    }

    @Test
    fun upiBridgeReadsDeviceAndAsksTheCommonLibrary() {
        val (_, webView) = start()
        val bridge = shadowOf(webView).getJavascriptInterface("UPIBridge") as UPIBridge

        assertEquals("1.8", bridge.getCLVersion())
        assertEquals(24, bridge.generateRandom().length)
        assertTrue(bridge.checkCLLibrary())
        // No contacts permission is granted in the test, so the answer reports PERMISSION_DENIED.
        assertTrue(bridge.getContactList().contains("PERMISSION_DENIED"))
        assertFalse(bridge.isAirplaneModeOn())

        bridge.isBound("mobile", "device", "account", "bound")
        var js = ""
        // isBound answers asynchronously, so the loop retries up to 50 times, 20 ms apart, until
        // the bound answer shows up.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            js = shadowOf(webView).lastEvaluatedJavascript ?: ""
            if (js.contains("bound")) break
            Thread.sleep(20)
        }
        // The answer value is Base64 without line breaks, so it is compared against the encoding
        // of "false".
        val encoded = Base64.encodeToString("false".toByteArray(), Base64.NO_WRAP)
        assertEquals("window.callUICallback(\"bound\", \"$encoded\");", js)
    }

    @Test
    fun commonLibraryCallsQueuedWhileConnectingAnswerAsTheirOwnCallsDo() {
        val (_, webView) = start()
        val bridge = shadowOf(webView).getJavascriptInterface("UPIBridge") as UPIBridge
        // The credentials call connects the service and answers through its result receiver; the
        // bound check, made while it connects, waits for the connection and answers with its result.
        bridge.getCredentials("key", "payload", "mobile", "app", "bank", "account", "ifsc", "allowed", "creds")
        bridge.isBound("mobile", "device", "account", "bound")
        val answers = mutableSetOf<String>()
        val end = System.currentTimeMillis() + 10_000
        // Runs one main-looper task at a time and collects every evaluated script, because a later
        // answer replaces lastEvaluatedJavascript. The loop stops at the first bound answer or
        // after 10 s.
        while (answers.none { it.startsWith("window.callUICallback(\"bound\"") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            shadowOf(webView).lastEvaluatedJavascript?.let { answers += it }
            Thread.yield()
        }
        val encoded = Base64.encodeToString("false".toByteArray(), Base64.NO_WRAP)
        assertTrue(answers.toString(), "window.callUICallback(\"bound\", \"$encoded\");" in answers)
    }
}

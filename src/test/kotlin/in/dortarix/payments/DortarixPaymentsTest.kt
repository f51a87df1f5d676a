/*
 * Tests the payments wrapper: DortarixPaymentsServices on a given container, the static
 * DortarixPaymentsServiceHolder that queues events until a callback exists, and
 * DortarixPaymentsCheckoutLite pages opened over the activity's content view. A session token
 * cached in preferences before each test lets upiGetSessionToken requests answer at once. Events
 * reach the test through received, and script sent to the page is read from the WebView after
 * idling the main looper.
 */
package `in`.dortarix.payments

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DortarixPaymentsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val initPayload = """{"payload":{"clientId":"client","sdkConfig":{"upi":{"enableRegisterService":true}}}}"""
    private val tokenRequest = """{"service":"hyperapi","requestId":"r1","payload":{"action":"upiGetSessionToken"}}"""
    /**
     * Holds every event the callback gets, in order. The holder tests count its entries.
     */
    private val received = ArrayList<JSONObject>()
    private val callback = object : DortarixPaymentsCallbackAdapter() {
        override fun onEvent(data: JSONObject?) {
            received.add(data!!)
        }
    }

    @Before
    fun cacheSessionToken() {
        // Runs before each test: commit writes synchronously, so the token is in place before any
        // request reads it.
        activity.getSharedPreferences("dortarix_workspace_client", Context.MODE_PRIVATE).edit()
            .putString("GST_NATIVE_RESP", """{"token":"t1"}""").commit()
    }

    private fun lastJs(webView: WebView): String {
        ShadowLooper.idleMainLooper()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun servicesPrefixServiceNamesForTheSdkAndStripThemFromEvents() {
        val container = FrameLayout(activity)
        val services = DortarixPaymentsServices(activity, container, "client")
        services.initiate(activity, container, JSONObject(initPayload), callback)
        assertTrue(services.isInitialised())
        val webView = container.getChildAt(0) as WebView

        services.process(JSONObject(tokenRequest))
        // The answer arrives during process, without idling, and its service name is "hyperapi"
        // without the package prefix.
        assertEquals("hyperapi", received.single().getString("service"))
        assertEquals("t1", received.single().getJSONObject("payload").getString("token"))

        services.process(activity, container, JSONObject("""{"service":"payments","payload":{}}"""))
        // The page sees the service name under the in.dortarix.payments prefix.
        assertTrue(lastJs(webView).contains("in.dortarix.payments"))
        services.onRequestPermissionsResult(7, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        // The permission result goes to the page as an onMerchantEvent call.
        assertTrue(lastJs(webView).startsWith("window.onMerchantEvent(\"onRequestPermissionsResult\""))

        services.terminate()
        assertFalse(services.isInitialised())
        assertTrue(DortarixPaymentsServices.getVersions(activity).getJSONArray("bridges").toString().contains("UPIBridge"))
        // terminate removes the WebView from its container. getVersions needs only a context, not
        // a running instance.
        assertEquals(0, container.childCount)

        // Starting again in another container leaves the first one empty.
        services.initiate(activity, container, JSONObject(initPayload), callback)
        services.initiate(activity, FrameLayout(activity), JSONObject(initPayload), callback)
        // The second initiate moves to a new container and leaves the first one empty.
        assertEquals(0, container.childCount)
    }

    @Test
    fun holderReplaysEarlyEventsAndCheckoutPageClosesOnResult() {
        // The holder keeps static state between tests, so it is reset here.
        DortarixPaymentsServiceHolder.sdkServices = null
        DortarixPaymentsServiceHolder.sdkCallback = null
        DortarixPaymentsServiceHolder.events.clear()
        val holder = DortarixPaymentsServiceHolder(activity, "client")
        holder.initiate(JSONObject(initPayload))
        assertEquals(false, holder.onBackPressed())    // no page open: the activity handles it
        holder.process(JSONObject(tokenRequest))
        // Without a callback, the answer is queued rather than delivered.
        assertTrue(received.isEmpty())
        // Constructing a holder with a callback replays the queued event exactly once.
        DortarixPaymentsServiceHolder(activity, callback, "client")
        assertEquals("hyperapi", received.single().getString("service"))
        holder.terminate()
        assertEquals(false, holder.isInitialised())

        // A callback set later also gets what came before it.
        DortarixPaymentsServiceHolder.sdkCallback = null
        holder.initiate(JSONObject(initPayload))
        holder.process(JSONObject(tokenRequest))
        holder.setCallback(callback)
        // The earlier event plus the one replayed by setCallback make 2.
        assertEquals(2, received.size)
        holder.terminate()

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = content.childCount
        DortarixPaymentsCheckoutLite.openPaymentPage(activity, JSONObject("""{"service":"in.dortarix.payments","payload":{"clientId":"client"}}"""), callback)
        // The page's WebView is added to the content view right after any existing children.
        val open = content.getChildAt(before) as WebView
        // While a page is open, back is handled and passed to the page as an onBackPressed event
        // with an empty object.
        assertTrue(DortarixPaymentsCheckoutLite.onBackPressed())
        assertEquals("window.onMerchantEvent(\"onBackPressed\", \"{}\");", lastJs(open))

        val page = JSONObject(initPayload).put("service", "in.dortarix.hyperapi")
        page.getJSONObject("payload").put("action", "upiGetSessionToken")
        DortarixPaymentsCheckoutLite.openPaymentPage(activity, page, callback)
        // The hyperapi request answers at once as a process_result event, which closes the page,
        // so the content view returns to its earlier child count and back is no longer handled.
        assertEquals("process_result", received.last().getString("event"))
        assertEquals(before, content.childCount)
        assertFalse(DortarixPaymentsCheckoutLite.onBackPressed())
    }
}

/*
 * Drives the sign-in activity under Robolectric. authIntent builds the launch intent from a
 * started Activity, since an Application context is refused with AUTH_ERROR, and status reads
 * AUTH_STATUS from the result intent. The tests cover a cancel button that appears only after a
 * long wait, a response read from a new intent or from a restarted activity, and a success
 * callback that still sets a result after the activity is destroyed.
 */
package com.amazon.identity.auth.apay.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import auth.AuthRequestState
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.authorization.R
import com.amazon.identity.auth.internal.role.SDKAuthRoleImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val request = AmazonPayAuthorizationRequest("client", "challenge", listOf("payments::pay"))

    private fun authIntent(): Intent =
        SDKAuthRoleImpl().getAuthorizationIntent(request, Robolectric.buildActivity(Activity::class.java).setup().get())

    private fun status(activity: Activity) = shadowOf(activity).resultIntent.getSerializableExtra("AUTH_STATUS")

    @Test
    fun signInThatNeverAnswersOffersCancel() {
        assertEquals("AUTH_ERROR", assertThrows(AmazonPayError::class.java) { SDKAuthRoleImpl().getAuthorizationIntent(request, app) }.errorType)

        val activity = Robolectric.buildActivity(AuthActivity::class.java, authIntent()).setup().get()
        assertEquals(app.getString(R.string.processing_text), activity.findViewById<TextView>(R.id.loading_text).text.toString())
        val cancel = activity.findViewById<View>(R.id.cancelBtn)
        // Cancel starts invisible while the processing text shows, and is visible once 12 seconds
        // of looper time pass.
        assertEquals(View.INVISIBLE, cancel.visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(View.VISIBLE, cancel.visibility)
        // Cancelling finishes with RESULT_OK and status DENIED rather than RESULT_CANCELED.
        cancel.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("DENIED", status(activity))
    }

    @Test
    fun signInResponseIsReadOnReturnOrAfterARestart() {
        val controller = Robolectric.buildActivity(AuthActivity::class.java, authIntent()).setup()
        // The response is a query-style string on a new intent; pause and resume make the activity
        // read it.
        controller.newIntent(Intent().putExtra("authResponse", "code=abc&scope=profile")).pause().resume()
        val granted = shadowOf(controller.get()).resultIntent
        assertEquals("GRANTED", granted.getSerializableExtra("AUTH_STATUS"))
        // The code parameter of the response comes back as the authCode extra.
        assertEquals("abc", granted.getSerializableExtra("authCode"))

        fun restarted(response: String): Activity {
            // authorizationStarted marks the saved request as already sent, so the restarted
            // activity reads the authResponse on its launch intent.
            val state = AuthRequestState("challenge", "client", "s1", null).apply { authorizationStarted = true }
            val intent = Intent(app, AuthActivity::class.java).putExtra("AuthRequest", state).putExtra("authResponse", response)
            return Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        }
        // access_denied maps to DENIED and server_error to FAILURE; a response with neither code
        // nor error gives RESULT_CANCELED with AUTH_FAILURE.
        assertEquals("DENIED", status(restarted("error=access_denied")))
        assertEquals("FAILURE", status(restarted("error=server_error")))
        val noCode = restarted("state=x")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noCode).resultCode)
        assertEquals("AUTH_FAILURE", shadowOf(noCode).resultIntent.getParcelableExtra<AmazonPayError>("ERROR")!!.message)
    }

    @Test
    fun aSignInAnswerAfterTheScreenIsGoneIsStillReported() {
        // The returning intent carries extras but no saved request, so the state can't be rebuilt.
        val controller = Robolectric.buildActivity(AuthActivity::class.java, authIntent()).setup()
            .newIntent(Intent().putExtra("source", "redirect")).destroy()
        val activity = controller.get()
        // AuthorizeCallbacks is an inner class, so it is made from the destroyed activity; its
        // success still writes GRANTED.
        activity.AuthorizeCallbacks().onSuccess(AuthorizeResult(Bundle()))
        assertEquals("GRANTED", status(activity))
    }
}

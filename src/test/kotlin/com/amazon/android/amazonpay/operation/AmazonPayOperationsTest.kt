/*
 * Checks that a UPI charge request turns into an ACTION_VIEW intent whose data is the request's
 * URI, and that prefetch answers false when no payment app is installed.
 */
package com.amazon.android.amazonpay.operation

import android.app.Activity
import android.content.Intent
import com.amazon.android.apay.common.model.AmazonPaymentRequest
import com.amazon.android.apay.common.model.PrefetchRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmazonPayOperationsTest {
  @Test
  fun upiChargeOpensThePaymentUrlAndPrefetchIsUnavailableWithoutThePaymentApp() {
    // setup runs the activity through create, start and resume so it can serve as the caller's
    // context.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val request = AmazonPaymentRequest.Builder(PaymentInstrumentType.UPI, "upi://pay?pa=shop@bank").build()
    val intent = AmazonPayCharge.getChargeIntent(request, activity)
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("upi://pay?pa=shop@bank", intent.dataString)

    // Nothing is installed to handle the request, so responseValue is false.
    val prefetched = AmazonPayUPI.prefetch(PrefetchRequest("UPI_COLLECT", "PAY"), activity)
    assertFalse(prefetched.responseValue)
  }
}

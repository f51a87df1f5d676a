// Stand-in: the pay SDK's UPI module, whose payment app is not on this host: the charge intent opens
// the payment URL for whichever app handles it.
package com.amazon.android.apay.upi.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.amazon.android.apay.common.model.AmazonPaymentRequest

class PaymentManager {
    fun getAmazonPayIntent(amazonPaymentRequest: AmazonPaymentRequest, activity: Activity): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(amazonPaymentRequest.paymentUrl))
}

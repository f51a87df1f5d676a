/*
 * Builds the Intent that starts a charge for a payment request from an Activity.
 */
package com.amazon.android.apay.common.resource

import android.app.Activity
import android.content.Intent
import com.amazon.android.apay.common.model.AmazonPaymentRequest

interface Charge {
    fun getChargeIntent(amazonPaymentRequest: AmazonPaymentRequest, activity: Activity): Intent
}

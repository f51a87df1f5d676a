package com.amazon.android.amazonpay.operation

import android.app.Activity
import android.content.Intent

import com.amazon.android.apay.common.exception.APayException
import com.amazon.android.apay.common.model.AmazonPaymentRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import com.amazon.android.apay.common.resource.Charge
import com.amazon.android.apay.upi.manager.PaymentManager

class AmazonPayCharge {
    companion object : Charge {
        /**
         * This method initiates charge intent and validates if the payment instrument type is supported
         */
        @JvmStatic
        @Throws(APayException::class)
        override fun getChargeIntent(amazonPaymentRequest: AmazonPaymentRequest, activity: Activity): Intent {
            // Only UPI is routed here: the instrument's type is compared with the UPI type, and
            // any other instrument throws UnsupportedOperationException, which is not declared by
            // @Throws.
            return if (amazonPaymentRequest.paymentInstrumentType.type
                == PaymentInstrumentType.UPI.type
            ) {
                // A new PaymentManager is created on every call, so no state is kept between
                // charges.
                PaymentManager().getAmazonPayIntent(amazonPaymentRequest, activity)
            } else {
                throw UnsupportedOperationException("Payment instrument is not supported: " + amazonPaymentRequest.paymentInstrumentType)
            }
        }
    }
}

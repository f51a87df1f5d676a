/*
 * Holds a payment request, an instrument type plus a payment URL, that is fixed once made; callers
 * construct it directly or through the mutable Builder, whose setters chain.
 */
package com.amazon.android.apay.common.model

import com.amazon.android.apay.common.model.constant.PaymentInstrumentType

class AmazonPaymentRequest(paymentInstrumentType: PaymentInstrumentType, paymentUrl: String) {
    val paymentInstrumentType: PaymentInstrumentType
    val paymentUrl: String

    data class Builder(
            var paymentInstrumentType: PaymentInstrumentType,
            var paymentUrl: String
    ) {

        /**
         * apply returns this Builder, so setter calls chain.
         */
        fun paymentInstrumentType(paymentInstrumentType: PaymentInstrumentType) = apply {
            this.paymentInstrumentType = paymentInstrumentType
        }

        fun paymentUrl(paymentUrl: String) = apply {
            this.paymentUrl = paymentUrl
        }

        /**
         * This builds AmazonPaymentRequest
         */
        fun build(): AmazonPaymentRequest {
            // Each call copies the current values into a new request, so later setter calls leave
            // requests already built unchanged.
            return AmazonPaymentRequest(paymentInstrumentType, paymentUrl)
        }
    }

    init {
        this.paymentInstrumentType = paymentInstrumentType
        this.paymentUrl = paymentUrl
    }
}

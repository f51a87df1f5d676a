/*
 * Payment instrument kinds with their string form; UPI is the only one.
 */
package com.amazon.android.apay.common.model.constant

enum class PaymentInstrumentType(val type: String) {
    UPI("UPI")
}

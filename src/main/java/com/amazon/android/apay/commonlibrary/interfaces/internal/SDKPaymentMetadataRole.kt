/*
 * @Keep holds this interface through code shrinking. SDKPaymentMetadataRoleImpl answers with a
 * fresh PaymentMetaDataManager on each call, and callers receive its string as is.
 */
package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import androidx.annotation.Keep
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest

/**
 * Role that returns the base64 encoded app and device details for a payment.
 */
@Keep
interface SDKPaymentMetadataRole {

    fun fetchPaymentMetadata(amazonPayTransactionMetadataRequest: AmazonPayTransactionMetadataRequest, activity: Activity): String
}

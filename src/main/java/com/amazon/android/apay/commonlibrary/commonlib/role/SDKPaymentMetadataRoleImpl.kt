/*
 * Implements the metadata role by creating a new PaymentMetaDataManager on each call. It passes
 * the request and Activity through and returns that manager's string unchanged, keeping no state
 * between calls.
 */
package com.amazon.android.apay.commonlibrary.commonlib.role

import android.app.Activity
import com.amazon.android.apay.commonlibrary.commonlib.manager.PaymentMetaDataManager
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKPaymentMetadataRole
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest

/**
 * Payment metadata role named by the ApaySDKPaymentMetadataRole string.
 */
class SDKPaymentMetadataRoleImpl : SDKPaymentMetadataRole {
    override fun fetchPaymentMetadata(
        amazonPayTransactionMetadataRequest: AmazonPayTransactionMetadataRequest,
        activity: Activity
    ): String = PaymentMetaDataManager().getPaymentMetaData(amazonPayTransactionMetadataRequest, activity)
}

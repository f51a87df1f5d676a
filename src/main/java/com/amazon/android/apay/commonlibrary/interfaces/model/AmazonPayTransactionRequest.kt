package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

/**
 * @param paymentUrl: mandatory payment url
 * @param data: optional additional data for the transaction
 */
@Keep
class AmazonPayTransactionRequest @JvmOverloads constructor(
    val paymentUrl: String,
    val data: HashMap<String, Any>? = null
)

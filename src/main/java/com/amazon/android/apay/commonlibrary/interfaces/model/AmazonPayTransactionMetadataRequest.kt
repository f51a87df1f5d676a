package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

/**
 * @param data: Data container for request parameters
 */
@Keep
class AmazonPayTransactionMetadataRequest(
    val data: HashMap<String, Any>? = null
)

package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

/**
 * @param clientId: Required. Partner client id.
 * @param codeChallenge: Required. Code verifier challenge.
 * @param additionalAuthScopes: Optional. List of Amazon Additional AuthScopes other than 'profile'(e.g, 'payments').
 */
@Keep
class AmazonPayAuthorizationRequest @JvmOverloads constructor(
    val clientId: String,
    val codeChallenge: String,
    val additionalAuthScopes: List<String>? = null
)

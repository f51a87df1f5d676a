/*
 * @Keep stops code shrinking from removing or renaming this interface, since implementations are
 * named by string. The map is untyped, so its keys and value types are a convention between both
 * sides.
 */
package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import androidx.annotation.Keep
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest

/**
 * Role that prepares the browsing screen for a payment request. The map holds the "Intent" to
 * start, and may hold "Options", a Bundle of start options.
 */
@Keep
interface SDKBrowsingRole {

    fun getBrowsingIntent(amazonPayTransactionRequest: AmazonPayTransactionRequest, activity: Activity): Map<*, *>
}

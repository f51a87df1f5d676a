/*
 * Gives Java callers a static prefetch call: the companion object implements Initialization and
 * passes each request to PreFetchManager.
 */
package com.amazon.android.amazonpay.operation

import android.content.Context

import com.amazon.android.apay.common.model.PrefetchRequest
import com.amazon.android.apay.common.model.PrefetchResponse
import com.amazon.android.apay.common.resource.Initialization
import com.amazon.android.apay.upi.manager.PreFetchManager

class AmazonPayUPI {
    companion object : Initialization {
        /**
         * This method is used for getting pre-fetch details from AmazonPay
         */
        @JvmStatic
        override fun prefetch(prefetchRequest: PrefetchRequest, context: Context): PrefetchResponse {
            // A new PreFetchManager is created per call, so no manager is kept between prefetches.
            return PreFetchManager().preFetch(prefetchRequest, context)
        }
    }
}

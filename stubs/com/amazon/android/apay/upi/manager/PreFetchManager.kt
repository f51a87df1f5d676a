// Stand-in: the pay SDK's UPI module asks the payment app for prefetch details; no payment app is on
// this host, so every prefetch answers that it is unavailable.
package com.amazon.android.apay.upi.manager

import android.content.Context
import com.amazon.android.apay.common.model.PrefetchRequest
import com.amazon.android.apay.common.model.PrefetchResponse

class PreFetchManager {
    fun preFetch(prefetchRequest: PrefetchRequest, context: Context): PrefetchResponse =
        PrefetchResponse(false, 404, "No payment app for ${prefetchRequest.useCase}")
}

/*
 * Turns a PrefetchRequest into a PrefetchResponse directly, using the given Context.
 */
package com.amazon.android.apay.common.resource

import android.content.Context
import com.amazon.android.apay.common.model.PrefetchRequest
import com.amazon.android.apay.common.model.PrefetchResponse

interface Initialization {
    fun prefetch(prefetchRequest: PrefetchRequest, context: Context): PrefetchResponse
}

/*
 * Pairs optional token and timer settings with a required array of PriradorResponse values, which
 * may be empty.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.TokenAsIdUIdAndTimerSettings

class SNAUseCaseResponse(
    val tokenAsIdUIdAndTimerSettings: TokenAsIdUIdAndTimerSettings?,
    val responses: Array<PriradorResponse>
)

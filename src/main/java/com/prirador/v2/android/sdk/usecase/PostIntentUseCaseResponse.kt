/*
 * Carries an intent string, up to two PriradorResponse values and token and timer settings; every
 * field defaults to null, so callers set only those that apply.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.TokenAsIdUIdAndTimerSettings

class PostIntentUseCaseResponse(
    val intent: String? = null,
    val response: PriradorResponse? = null,
    val tokenAsIdUIdAndTimerSettings: TokenAsIdUIdAndTimerSettings? = null,
    val oneTapResponse: PriradorResponse? = null
)

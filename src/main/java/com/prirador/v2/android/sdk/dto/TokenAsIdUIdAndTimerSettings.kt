/*
 * Groups the channel token, asId and uid; the timer settings are optional and default to null.
 */
package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.network.model.TimerSettings

data class TokenAsIdUIdAndTimerSettings(
    val channelAuthToken: String,
    val asId: String,
    val uid: String,
    val timerSettings: TimerSettings? = null
)

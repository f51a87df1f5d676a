/*
 * Gson-mapped polling timer values, an interval and a timeout, either of which may be null.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class TimerSettings internal constructor(
    @SerializedName("interval")
    public val interval: Long?,
    @SerializedName("timeout")
    public val timeout: Long?
)

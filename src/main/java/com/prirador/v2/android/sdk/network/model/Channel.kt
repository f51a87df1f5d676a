/*
 * Gson-mapped description of one channel, with its name, type and OTP length, all nullable.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class Channel internal constructor(
    @SerializedName("name")
    public val name: String?,
    @SerializedName("otpLength")
    public val otpLength: Int?,
    @SerializedName("type")
    public val type: String?
)

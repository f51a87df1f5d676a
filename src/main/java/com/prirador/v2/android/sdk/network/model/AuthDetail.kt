/*
 * Gson-mapped authentication detail holding a channel, status and token, where only the channel is
 * nullable.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class AuthDetail internal constructor(
    @SerializedName("channel")
    public val channel: String?,
    @SerializedName("status")
    public val status: String,
    @SerializedName("token")
    public val token: String
)

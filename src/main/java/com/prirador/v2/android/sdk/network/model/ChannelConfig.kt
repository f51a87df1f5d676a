/*
 * Groups the channels available for one identifier type, as mapped by Gson from JSON.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class ChannelConfig internal constructor(
    @SerializedName("channel")
    public val channel: List<Channel>?,
    @SerializedName("identifierType")
    public val identifierType: String?
)

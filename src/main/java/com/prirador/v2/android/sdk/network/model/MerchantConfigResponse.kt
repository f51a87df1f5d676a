/*
 * Top-level merchant configuration reply, holding channel configs per identifier type, an MFA flag
 * and merchant details, each of which may be null.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class MerchantConfigResponse internal constructor(
    @SerializedName("channelConfig")
    public val channelConfig: List<ChannelConfig>?,
    @SerializedName("isMFAEnabled")
    public val isMFAEnabled: Boolean?,
    @SerializedName("merchant")
    public val merchant: Merchant?,
)

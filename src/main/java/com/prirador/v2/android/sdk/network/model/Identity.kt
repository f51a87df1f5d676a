/*
 * Pairs a channel name with its list of method names, as mapped by Gson.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class Identity internal constructor(
    @SerializedName("channel")
    public val channel: String,
    @SerializedName("methods")
    public val methods: List<String>
)

/*
 * Wraps a merchant's optional Config when Gson parses merchant data.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class Merchant internal constructor(
    @SerializedName("config")
    public val config: Config?
)

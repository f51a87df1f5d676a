/*
 * Transaction status reply with a required AuthDetail plus OneTap and QuantumLeap parts that may
 * be absent.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class TransactionStatusResponse internal constructor(
    @SerializedName("authDetail")
    public val authDetail: AuthDetail,
    @SerializedName("oneTap")
    public val oneTap: OneTap?,
    @SerializedName("quantumLeap")
    public val quantumLeap: QuantumLeap?
)

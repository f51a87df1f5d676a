/*
 * Gson-mapped intent reply with a required QuantumLeap part and an optional OneTap part.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class IntentResponse internal constructor(
    @SerializedName("quantumLeap")
    public val quantumLeap: QuantumLeap,
    @SerializedName("oneTap")
    public val oneTap: OneTap?
)

/*
 * Gson-mapped merchant settings: a nullable silent-auth flag and a required transaction proximity
 * value.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class Config internal constructor(
    @SerializedName("isSilentAuthEnabled")
    public val isSilentAuthEnabled: Boolean?,
    @SerializedName("transactionProximity")
    public val transactionProximity: Long
)

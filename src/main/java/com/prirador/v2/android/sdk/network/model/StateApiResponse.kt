/*
 * Serializable Gson model of a reply carrying only a nullable state string.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StateApiResponse(
    @SerializedName("state")
    val state: String?,
) : Serializable

/*
 * Version plus resolved features by name; ResolvedConfigDataAdapter flattens features into
 * top-level JSON keys.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.annotations.SerializedName

data class ResolvedConfigData(
    @SerializedName("version") val version: Long,
    @SerializedName("features") val features: Map<String, ResolvedConfig?>
)

/*
 * Gson model pairing a version with feature configurations keyed by name.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("version") var version: Long,
    @SerializedName("config") var config: Map<String, FeatureConfig>
)

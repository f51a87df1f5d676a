/*
 * Gson model of one feature: enabled flag, integer rollout, optional per-key minimum app versions
 * and optional JSON data.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class FeatureConfig(
    @SerializedName("enabled") var enabled: Boolean,
    @SerializedName("rollout") var rollout: Int,
    @SerializedName("minAppVersions") var minAppVersions: Map<String, Int>?,
    @SerializedName("data") var data: JsonObject?
)

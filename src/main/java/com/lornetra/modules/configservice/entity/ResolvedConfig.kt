/*
 * Gson model of a resolved feature: enabled flag plus optional JSON settings.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ResolvedConfig(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("config") val config: JsonObject?
)

/*
 * Gson maps the JSON's top-level "data" object onto data.
 */
package com.lornetra.modules.configservice.entity

import com.google.gson.annotations.SerializedName

data class ConfigResponse(
    @SerializedName("data") val data: ConfigData
)

package com.amazon.android.apay.common.model

import com.google.gson.annotations.SerializedName

/**
 * The serialized names match the property names, so serialized keys equal field names.
 */
data class PrefetchRequest(
        @SerializedName("useCase") val useCase:String,
        @SerializedName("intentType") val intentType:String
)

package com.amazon.android.apay.common.model

import com.google.gson.annotations.SerializedName

/**
 * The serialized names match the property names, so serialized keys equal field names.
 */
data class PrefetchResponse(
        @SerializedName("responseValue") val responseValue:Boolean,
        @SerializedName("responseCode")val responseCode:Int,
        @SerializedName("responseDetails")val responseDetails:String,
)

package com.amazon.android.apay.common.model

import cv.c_2

/**
 * The c_2 names match the property names, so serialized keys equal field names.
 */
data class PrefetchResponse(
        @field:c_2("responseValue") val responseValue:Boolean,
        @field:c_2("responseCode")val responseCode:Int,
        @field:c_2("responseDetails")val responseDetails:String,
)

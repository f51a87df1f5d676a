package com.amazon.android.apay.common.model

import cv.c_2

/**
 * The c_2 names match the property names, so serialized keys equal field names.
 */
data class PrefetchRequest(
        @field:c_2("useCase") val useCase:String,
        @field:c_2("intentType") val intentType:String
)

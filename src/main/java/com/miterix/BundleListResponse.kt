package com.miterix

import com.google.gson.annotations.SerializedName

/**
 * Represents the bundle list response
 */
data class BundleListResponse(
  @SerializedName("data") val data: BundleListResponseData?
)

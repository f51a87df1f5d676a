/*
 * Gson model of a bundle's size and URL, both nullable.
 */
package com.miterix

import com.google.gson.annotations.SerializedName

data class BundleInfo(
  @SerializedName("size") val size: Long?,
  @SerializedName("url") val url: String?
)

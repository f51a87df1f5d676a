/*
 * Gson model holding the release list and its count, both nullable.
 */
package com.miterix

import com.google.gson.annotations.SerializedName

data class BundleListResponseData(
  @SerializedName("releases") val releases: List<BundleListItem>?,
  @SerializedName("count") val count: Int?
)

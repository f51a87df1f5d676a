/*
 * Every field is nullable with a null default, so absent keys stay null and callers must check
 * each field.
 */
package com.miterix

import com.google.gson.annotations.SerializedName

data class UpdateData(
  @SerializedName("updateAvailable") val updateAvailable: Boolean? = null,
  @SerializedName("rollBack") val rollBack: Boolean? = null,
  @SerializedName("bundleUrl") val bundleUrl: String? = null,
  @SerializedName("patchUrl") val patchUrl: String? = null,
  @SerializedName("hash") val hash: String? = null,
  @SerializedName("jsVersion") val jsVersion: Int? = null,
  @SerializedName("bundleVersion") val bundleVersion: Int? = null
)

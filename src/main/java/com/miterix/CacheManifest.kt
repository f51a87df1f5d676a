/*
 * Gson model of a cached bundle's manifest: its status, bundle and JS version numbers and app
 * version, plus a nullable hash and bundle URL.
 */
package com.miterix

import com.google.gson.annotations.SerializedName

data class CacheManifest(
  @SerializedName("status") val status: BundleStates?,
  @SerializedName("bundleVersion") val bundleVersion: Int,
  @SerializedName("jsVersion") val jsVersion: Int,
  @SerializedName("appVersion") val appVersion: String,
  @SerializedName("hash") val hash: String?,
  @SerializedName("bundleUrl") val bundleUrl: String?
)

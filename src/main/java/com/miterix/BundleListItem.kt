package com.miterix

import com.google.gson.annotations.SerializedName

/**
 * Represents a single release item in the bundle list response
 */
data class BundleListItem(
  @SerializedName("appId") val appId: String?,
  @SerializedName("appVersion") val appVersion: String?,
  @SerializedName("bundle") val bundle: BundleInfo?,
  @SerializedName("bundleVersion") val bundleVersion: Int?,
  @SerializedName("createdAt") val createdAt: String?,
  @SerializedName("defaultRelease") val defaultRelease: Boolean?,
  @SerializedName("description") val description: String?,
  @SerializedName("hash") val hash: String?,
  @SerializedName("jsVersion") val jsVersion: Int?,
  @SerializedName("nativeRelease") val nativeRelease: Boolean?,
  @SerializedName("releaseState") val releaseState: Int?,
  @SerializedName("releaseVersion") val releaseVersion: String?,
  @SerializedName("rollout") val rollout: Int?,
  @SerializedName("updatedAt") val updatedAt: String?
)

/*
 * Gson reads the bundleVersion JSON field into this holder, which defaults to 0.
 */
package com.lornetra.modules.configservice

import com.google.gson.annotations.SerializedName

data class PhoenixManifest(@SerializedName("bundleVersion") val bundleVersion: Int = 0)

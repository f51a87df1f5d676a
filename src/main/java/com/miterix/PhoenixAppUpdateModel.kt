/*
 * Gson model of the update response, whose payload sits under "data".
 */
package com.miterix

import com.google.gson.annotations.SerializedName

data class PhoenixAppUpdateModel(
  @SerializedName("data") val updateData: UpdateData
)

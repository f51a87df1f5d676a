/*
 * Gson model of a response with a success flag and its room data.
 */
package com.prirador.loginpage.model

import com.google.gson.annotations.SerializedName

internal data class ChatRoomResponse(
    @SerializedName("success")
    val isSuccess: Boolean,
    @SerializedName("data")
    val data: CreateRoomData
)

/*
 * Gson model holding the room id read from the JSON key room_id.
 */
package com.prirador.loginpage.model

import com.google.gson.annotations.SerializedName

internal data class CreateRoomData(
    @SerializedName("room_id")
    val roomId: String
)

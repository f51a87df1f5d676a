/*
 * Retrofit declaration of a POST to api/rooms. It sends the app id as the appId header and returns
 * the raw ChatRoomResponse response.
 */
package com.prirador.loginpage.repo

import com.prirador.loginpage.model.ChatRoomResponse
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST

internal interface ChatRoomService {
    @POST("api/rooms")
    suspend fun createRoom(
        @Header("appId")
        appId: String
    ): Response<ChatRoomResponse>
}

package com.prirador.loginpage.repo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Each call takes a full URL and returns the raw body as a String, with the status kept in the
 * Response.
 */
interface SnaService {
    @GET
    suspend fun fetchUrl(@Url url: String): Response<String>
}

/*
 * Builds a plain GET request; OkHttp throws IllegalArgumentException for an invalid url.
 */
package com.miterix

import okhttp3.Request

class PhoenixRequestBuilder {
    companion object {
        fun buildRequest(url: String): Request = Request.Builder().url(url).get().build()
    }
}

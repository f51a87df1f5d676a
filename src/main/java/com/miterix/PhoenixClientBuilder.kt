/*
 * Returns the HTTP client that Phoenix.delegate already holds instead of building a new one.
 */
package com.miterix

import okhttp3.OkHttpClient

class PhoenixClientBuilder {
    companion object {
        fun buildClient(): OkHttpClient = Phoenix.delegate.okHttpClient
    }
}

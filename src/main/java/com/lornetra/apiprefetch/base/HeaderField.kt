/*
 * Immutable key/value pair for one header, compared by value as a data class.
 */
package com.lornetra.apiprefetch.base

data class HeaderField(
    val key: String,
    val value: String,
)

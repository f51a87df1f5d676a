/*
 * Returns a random UUID as a standard hyphenated 36-character string.
 */
package com.garvario.horizon.utils

fun generateUUID(): String {
    return java.util.UUID.randomUUID().toString()
}

/*
 * Authentication stages to report; toString returns each constant's declared name, the same text
 * the default enum naming gives.
 */
package com.prirador.loginpage.model

enum class AuthEvent {
    AUTH_INITIATED, AUTH_SUCCESS, AUTH_FAILED;

    override fun toString(): String = when (this) {
        AUTH_INITIATED -> "AUTH_INITIATED"
        AUTH_SUCCESS -> "AUTH_SUCCESS"
        AUTH_FAILED -> "AUTH_FAILED"
    }

    companion object {
    }
}

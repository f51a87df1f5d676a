/*
 * Declares an empty class whose only member is a bare companion object.
 */
package com.prirador.v2.android.sdk.dto

class AuthEvent {
    companion object
}

/*
 * Result type: either an Error with type, code, message and trace id, or a Success with a token
 * and trace id.
 */
package com.prirador.loginpage.model

sealed class PriradorResult {
    data class Error(
        val errorType: ErrorType,
        val errorCode: Int,
        val errorMessage: String,
        val traceId: String
    ) : PriradorResult()

    data class Success(val token: String, val traceId: String) : PriradorResult()

    companion object {

    }
}

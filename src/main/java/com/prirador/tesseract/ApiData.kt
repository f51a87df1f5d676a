/*
 * Result of an API call: Success holds data that may be null, and Error holds an ApiException.
 */
package com.prirador.tesseract

sealed class ApiData<T> {
    data class Success<T>(val data: T?) : ApiData<T>()
    data class Error<T>(val throwable: ApiException) : ApiData<T>()
}

/*
 * Wraps a suspending API call so that any exception other than cancellation becomes an
 * ApiResponse.Error rather than propagating. The caught exception is mapped to a numeric code and
 * a small JSON body, packed into an ApiException, and that exception's message, status code and
 * response are then copied into the error JSON the caller receives.
 */
package com.prirador.v2.android.sdk.repository

import com.prirador.v2.android.sdk.network.api.OldRequestCancellationException
import com.prirador.v2.android.sdk.utils.ApiException
import com.prirador.v2.android.sdk.utils.ApiResponse
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

abstract class BaseRepository {

    suspend fun <T : Any> safeApiCall(
        apiCall: suspend () -> ApiResponse<T>
    ): ApiResponse<T> {
        return try {
            apiCall()
        } catch (e: Exception) {
            // On the JVM, kotlinx coroutine cancellation uses this java.util.concurrent type, so
            // swallowing it here would turn a cancelled job into an error result.
            if (e is CancellationException) {
                // Cancellation is propagated to the caller
                throw e
            } else {
                // Handle other exceptions
                val errorResponse = JSONObject()
                // This is the default for any exception not matched below; for example, an
                // IllegalStateException yields statusCode 500.
                var code = 500
                if (e is OldRequestCancellationException) {
                    code = 9110
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", e.message)
                } else if (e is HttpException) {
                    // This uses the real HTTP status, so a 404 response gives code 404 and the
                    // reason phrase from the response.
                    code = e.code()
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", e.message())
                } else if (e is UnknownHostException) {
                    code = 9103
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", e.message)
                } else if (e is SocketTimeoutException) {
                    code = 9100
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", "Request timeout")
                } else if (e is IOException) {
                    // This branch is reached only by IOExceptions not matched above, because
                    // UnknownHostException and SocketTimeoutException are both IOException
                    // subclasses and must be tested first or they would get 9104.
                    code = 9104
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", e.message)
                } else {
                    errorResponse.put("errorCode", code.toString())
                    errorResponse.put("errorMessage", e.message)
                }

                // A null exception message falls back to the default text here, while org.json's
                // put with a null value leaves errorMessage out of errorResponse.
                val apiException = ApiException(
                    e.message ?: "An error occurred",
                    errorResponse,
                    code
                )
                val errorJson = JSONObject()
                errorJson.put("message", apiException.message)
                errorJson.put("statusCode", apiException.statusCode)
                errorJson.put("response", apiException.response)
                // This is the value of the try expression, so the caller sees an error result
                // instead of an exception.
                ApiResponse.Error(errorJson)
            }
        }
    }
}

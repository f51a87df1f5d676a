/*
 * Wraps each call on the user-auth client and, when the call throws or returns a non-2xx status,
 * sends a native_api_response_error event through EventApiRepository before it returns the
 * response or rethrows. The event carries the request path, the method, the status code and
 * x-request-id header when present, and PriradorSDK.token.
 */
package com.prirador.v2.android.sdk.network.api

import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.repository.EventApiRepository
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class ApiErrorEventInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val response: Response
        // Any exception here is reported with no status code and then rethrown unchanged. This
        // includes a call cancelled by CancellableCallInterceptor.
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            reportApiError(chain.request(), null, null)
            throw e
        }

        val statusCode = response.code
        if (response.isSuccessful && statusCode in 200..299) {
            return response
        }
        // Non-2xx responses still go back to the caller, and reporting only adds an event. For
        // example, a 404 is returned as is, with status_code 404 in the event.
        try {
            val requestId = response.header("x-request-id", null)
            reportApiError(chain.request(), statusCode, requestId)
            return response
        } catch (e: Exception) {
            reportApiError(chain.request(), null, null)
            throw e
        }
    }

    companion object {
        fun reportApiError(request: Request, statusCode: Int?, requestId: String?) {
            val json = JSONObject()
            json.put("which_api", request.url.encodedPath)
            json.put("method", request.method)
            statusCode?.let {
                json.put("status_code", statusCode)
            }
            requestId?.let {
                json.put("x-request-id", requestId)
            }
            json.put("token", PriradorSDK.token)
            EventApiRepository.sendEvent("native_api_response_error", json)
        }
    }
}

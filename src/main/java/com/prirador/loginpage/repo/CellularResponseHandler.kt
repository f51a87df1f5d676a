/*
 * Starts silent network authentication for one request's JSON payload and sends the resulting JSON
 * back over the client's socket. Any earlier job that is still active on the same client is
 * cancelled first.
 */
package com.prirador.loginpage.repo

import com.prirador.loginpage.util.Utility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject

internal class CellularResponseHandler(
    private val client: ConnectSocketClient,
    private val data: JSONObject
) {
    suspend fun handle(scope: CoroutineScope) {
        // A newer request replaces an older one: the cancelled call's await throws
        // CancellationException, so it emits nothing.
        client.processingJob?.takeIf { it.isActive }?.cancel()
        val deferred = scope.async {
            client.nativeSupport.startSilentNetworkAuth(data)
        }
        // Stored on the client so that the next handle call can find and cancel it.
        client.processingJob = deferred
        deferred.await().also { it ->
            if (Utility.debugEnabled) {
                it.toString()
            }
            client.emitEvent(ConnectSocketClient.Key.RESPONSE_ON_CELLULAR_DATA, it)
        }
    }
}

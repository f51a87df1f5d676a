/*
 * Holds one Socket.IO connection for a room and uses the room id as its auth token. The client's
 * message, connect, disconnect and connect_error events go to SocketEventListener instances, each
 * tagged with one of the companion's event constants. Work started from those events can run in
 * the client's own IO scope. Results go back through emitEvent, which wraps the payload with a Key
 * code, records a tracking event and sends it on the socket. close removes the listeners,
 * disconnects and cancels the scope.
 */
package com.prirador.loginpage.repo

import android.content.Context
import android.util.Log
import com.prirador.loginpage.impl.NativeSupport
import com.prirador.loginpage.main.ServiceProvider
import com.prirador.loginpage.util.ResourceManager
import com.prirador.loginpage.util.Utility
import io.socket.client.IO
import io.socket.client.SocketOptionBuilder
import java.net.URI
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONObject

internal class ConnectSocketClient(uri: URI, context: Context, val roomId: String, val serviceProvider: () -> ServiceProvider) {
    val appContext = context
    /**
     * Latest cellular authentication job; CellularResponseHandler cancels it and replaces it.
     */
    var processingJob: Deferred<JSONObject>? = null
    val nativeSupport = NativeSupport(appContext, serviceProvider)
    private val resourceManager = ResourceManager
    private val eventData = JSONObject()
    /**
     * Uses WebSocket first and falls back to polling. It reconnects up to 15 times, with delays
     * from 500 ms capped at 2000 ms, and has a 30000 ms connection timeout.
     */
    val socket = IO.socket(
        uri,
        SocketOptionBuilder.builder()
            .setAuth(mutableMapOf("token" to roomId))
            .setPath("/socket.io/")
            .setTransports(arrayOf("websocket", "polling"))
            .setReconnection(true)
            .setReconnectionAttempts(15)
            .setReconnectionDelay(500)
            .setReconnectionDelayMax(2000)
            .setTimeout(30000)
            .build()
    )
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. SocketExceptionHandler
     * receives the uncaught failures of coroutines started with launch.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + SocketExceptionHandler())

    /**
     * code becomes the event_name of every payload emitted for that key.
     */
    enum class Key(val code: String) {
        APP_INFO("8"),
        AUTH_RESPONSE("11"),
        SMS_OTP_AUTOREAD("16"),
        RESPONSE_ON_CELLULAR_DATA("42"),
        WHATSAPP_OTP_AUTOREAD("45"),
        ERROR("error"),
    }

    /**
     * One listener class serves all four events; the constant passed in tells it which socket
     * event fired.
     */
    init {
        socket.on("message", SocketEventListener(this, EVENT_MESSAGE))
        socket.on("connect", SocketEventListener(this, EVENT_CONNECT))
        socket.on("disconnect", SocketEventListener(this, EVENT_DISCONNECT))
        socket.on("connect_error", SocketEventListener(this, EVENT_CONNECT_ERROR))
        if (Utility.debugEnabled) {
            uri.toString()
        }
    }

    /**
     * Logs uncaught coroutine exceptions under TAG only when debug is enabled; otherwise it drops
     * them.
     */
    class SocketExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (Utility.debugEnabled) {
                Log.e(TAG, "", exception)
            }
        }
    }

    data class NativeResponse(val key: Key, val data: JSONObject)

    /**
     * Builds {event_name: key.code, event_value: data}; for example, SMS_OTP_AUTOREAD gives
     * event_name "16". The serialized payload is tracked as native_lp_connect_events_sent before
     * it is sent.
     */
    fun emitEvent(key: Key, data: JSONObject) {
        val responseToSend = JSONObject().apply {
            put("event_name", key.code)
            put("event_value", data)
        }
        if (Utility.debugEnabled) {
            responseToSend.toString()
        }
        // Track the event being sent
        val eventProperties = JSONObject()
        eventProperties.put("response", responseToSend.toString())
        resourceManager.trackEvent("native_lp_connect_events_sent", eventProperties)
        // Send the event over the socket
        socket.send(responseToSend)
    }

    /**
     * Drops the listeners, disconnects and cancels the work still running for this client.
     */
    fun close() {
        // Listeners are removed first, so the disconnect that follows reaches no listener.
        socket.off()
        socket.disconnect()
        // Cancels every coroutine still running in scope.
        scope.cancel()
    }

    companion object {
        private const val TAG = "PRIRADOR_CON"
        internal const val EVENT_MESSAGE = 0
        internal const val EVENT_CONNECT = 1
        internal const val EVENT_DISCONNECT = 2
        internal const val EVENT_CONNECT_ERROR = 3
    }
}

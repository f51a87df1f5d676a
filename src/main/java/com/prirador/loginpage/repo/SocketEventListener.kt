/*
 * One listener instance exists per socket event type, and call switches on the type fixed at
 * construction. Connect, disconnect and connect-error events are only tracked for analytics, while
 * messages are parsed and routed to native handlers that answer through the client. Message
 * handling reads client.scope, client.appContext and client.nativeSupport, so those must be ready
 * before messages arrive.
 */
package com.prirador.loginpage.repo

import com.prirador.autoread.main.AutoReadSDK
import com.prirador.loginpage.model.OtpResult
import com.prirador.loginpage.util.ResourceManager
import io.socket.emitter.Emitter
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Dispatches the socket's events for one client. A message is {event_name, event_value}; its
 * event_name picks the native work, whose answer goes back under the same code.
 */
internal class SocketEventListener(
    private val client: ConnectSocketClient,
    private val eventType: Int
) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        when (eventType) {
            // Only the first argument is used; any extra arguments from the emitter are ignored.
            ConnectSocketClient.EVENT_MESSAGE -> onMessage(args.firstOrNull())
            ConnectSocketClient.EVENT_CONNECT ->
                ResourceManager.trackEvent("native_lp_socket_connected", JSONObject())
            ConnectSocketClient.EVENT_DISCONNECT ->
                ResourceManager.trackEvent("native_lp_socket_disconnected", JSONObject().apply {
                    // A missing reason is tracked as an empty string.
                    put("reason", args.firstOrNull()?.toString() ?: "")
                })
            ConnectSocketClient.EVENT_CONNECT_ERROR ->
                ResourceManager.trackEvent("native_lp_socket_connect_error", JSONObject().apply {
                    put("error", args.firstOrNull()?.toString() ?: "")
                })
        }
    }

    private fun onMessage(payload: Any?) {
        // Strings that are not valid JSON, and payloads of other types, are dropped before
        // anything is tracked.
        val message = when (payload) {
            is JSONObject -> payload
            is String -> runCatching { JSONObject(payload) }.getOrNull()
            else -> null
        } ?: return
        ResourceManager.trackEvent("native_lp_connect_events_received", JSONObject().apply {
            put("response", message.toString())
        })
        // An absent event_name reads as an empty string instead of throwing.
        when (message.optString("event_name")) {
            ConnectSocketClient.Key.APP_INFO.code ->
                client.emitEvent(ConnectSocketClient.Key.APP_INFO, client.nativeSupport.buildDeviceInfo())
            ConnectSocketClient.Key.RESPONSE_ON_CELLULAR_DATA.code ->
                client.scope.launch { CellularResponseHandler(client, message).handle(this) }
            ConnectSocketClient.Key.SMS_OTP_AUTOREAD.code -> {
                val handler = SmsOtpResultHandler(client)
                // The receiver unregisters itself on its first result, so each autoread request
                // gets one answer.
                AutoReadSDK.registerSmsOtpReceiver(client.appContext) { result ->
                    AutoReadSDK.unregisterSmsOtpReceiver()
                    handler(OtpResult(result.otp, result.errorMessage, result.otp != null))
                }
            }
            ConnectSocketClient.Key.WHATSAPP_OTP_AUTOREAD.code ->
                client.nativeSupport.whatsappOtpAutoRead(WhatsappOtpResultHandler(client))
            // the login page has its answer, so the service may wind down
            ConnectSocketClient.Key.AUTH_RESPONSE.code -> client.serviceProvider().close()
        }
    }
}

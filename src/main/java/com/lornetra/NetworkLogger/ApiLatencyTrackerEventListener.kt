/*
 * Each overridden OkHttp event writes System.nanoTime into a per-request map in the shared
 * timingsByRequestId cache, keyed by the call's "request_id" header. Calls without that header
 * leave no trace. The cache is a companion field, so every listener instance writes to the same
 * store.
 */
package com.lornetra.NetworkLogger

import android.util.LruCache
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Request
import okhttp3.Response

/**
 * Stamps the phases of each call under its "request_id" header, for ApiLatencyInterceptor to read.
 */
open class ApiLatencyTrackerEventListener : EventListener() {

    private fun stamp(call: Call, event: TimingEvent) {
        val requestId = call.request().header("request_id") ?: return
        // The lock makes get-or-create a single step, so two events for one id cannot each add a
        // map and lose the other's stamp.
        synchronized(timingsByRequestId) {
            val timings = timingsByRequestId[requestId]
                ?: ConcurrentHashMap<TimingEvent, Long>().also { timingsByRequestId.put(requestId, it) }
            // nanoTime values mean something only as differences between stamps, and an event seen
            // twice keeps the later stamp.
            timings[event] = System.nanoTime()
        }
    }

    override fun callStart(call: Call) = stamp(call, TimingEvent.CALL_START)
    override fun dnsStart(call: Call, domainName: String) = stamp(call, TimingEvent.DNS_START)
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<@JvmSuppressWildcards InetAddress>) = stamp(call, TimingEvent.DNS_END)
    override fun secureConnectStart(call: Call) = stamp(call, TimingEvent.TLS_START)
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = stamp(call, TimingEvent.TLS_END)
    override fun connectionAcquired(call: Call, connection: Connection) = stamp(call, TimingEvent.CONNECTION_ACQUIRED)
    override fun requestHeadersStart(call: Call) = stamp(call, TimingEvent.REQUEST_HEADERS_START)
    override fun requestHeadersEnd(call: Call, request: Request) = stamp(call, TimingEvent.REQUEST_HEADERS_END)
    override fun requestBodyEnd(call: Call, byteCount: Long) = stamp(call, TimingEvent.REQUEST_BODY_END)
    override fun responseHeadersStart(call: Call) = stamp(call, TimingEvent.RESPONSE_HEADERS_START)

    companion object {
        enum class TimingEvent {
            CALL_START, DNS_START, DNS_END, TLS_START, TLS_END, CONNECTION_ACQUIRED, REQUEST_HEADERS_START,
            REQUEST_HEADERS_END, REQUEST_BODY_END, RESPONSE_HEADERS_START, RESPONSE_BODY_END
        }

        // key is the lowercase string name of each step.
        enum class LatencyStep(val key: String) {
            PREPARE("prepare"), DNS("dns"), TLS("tls"), UPLOAD("upload"), TTFB("ttfb"), DOWNLOAD("download"),
            TOTAL("total"), KONG_UPSTREAM_LATENCY("kong_upstream_latency"), KONG_PROXY_LATENCY("kong_proxy_latency")
        }

        /** Capped at 100 request ids, like NetworkEventListener's event lists. */
        @JvmField
        val timingsByRequestId = LruCache<String, MutableMap<TimingEvent, Long>>(100)
    }
}

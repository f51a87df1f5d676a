/*
 * Measures each OkHttp call that carries both the trace_metric and request_id request headers, and
 * attaches the results to the response as an "X-latency-logs" JSON header. Phase timings come from
 * the nanoTime map that ApiLatencyTrackerEventListener keeps per request id, and timeBetween turns
 * them into milliseconds. When trace_payload_size is "true", the response body is buffered so its
 * plain and gzip sizes can be counted without consuming it. Calls lacking those headers or any
 * timings pass through unchanged, and network IOExceptions are rethrown.
 */
package com.lornetra.NetworkLogger

import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.LatencyStep
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.CALL_START
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.CONNECTION_ACQUIRED
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.DNS_END
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.DNS_START
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.REQUEST_BODY_END
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.REQUEST_HEADERS_END
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.REQUEST_HEADERS_START
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.RESPONSE_BODY_END
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.RESPONSE_HEADERS_START
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.TLS_END
import com.lornetra.NetworkLogger.ApiLatencyTrackerEventListener.Companion.TimingEvent.TLS_START
import java.io.IOException
import kotlin.math.min
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource
import org.json.JSONObject

class ApiLatencyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast assumes OkHttp's own chain implementation; any other Chain throws
        // ClassCastException here.
        val chain = chain as RealInterceptorChain

        val traceMetric = chain.request().header("trace_metric")
        val tracePayloadSize = chain.request().header("trace_payload_size")
        val requestId = chain.request().header("request_id")
        var response: Response? = null
        var exception: IOException? = null
        // The IOException is held rather than thrown, so measurement is skipped and the exception
        // is rethrown at the end.
        try {
            response = chain.proceed(chain.request())
        } catch (e: IOException) {
            exception = e
        }

        if (response != null && traceMetric != null && requestId != null) {
            var bodySize = -1L
            var gzipSize = -1L
            if (tracePayloadSize == "true") {
                if (response.promisesBody()) {
                    val contentEncoding = response.header("Content-Encoding")
                    val responseBody = response.body
                    val source = responseBody?.source()
                    // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer
                    // without consuming it, so the caller can still read the body afterwards.
                    source?.request(Long.MAX_VALUE)
                    var gzippedLength = 0L
                    var buffer = source?.buffer
                    val isGzipped = "gzip".equals(contentEncoding, ignoreCase = true)

                    // For gzip, gzipSize is the compressed byte count in the buffer and bodySize
                    // is the inflated count. The inflated count is read from a clone so the real
                    // buffer stays intact; for example, 2,000 bytes that inflate to 9,000 give
                    // gzipSize 2000 and bodySize 9000.
                    if (isGzipped) {
                        gzippedLength = buffer?.size ?: 0
                        val gzipSource = try {
                            buffer?.clone()?.let { GzipSource(it) }
                        } catch (e: IOException) {
                            null
                        }
                        try {
                            gzipSource?.use {
                                bodySize = Buffer().apply { writeAll(it) }.size
                            }
                        } catch (e: IOException) {
                            // An unreadable gzip body leaves the decompressed size unknown.
                        }
                        gzipSize = gzippedLength
                    } else {
                        // Plain bodies report their buffered size and leave gzipSize at -1;
                        // without trace_payload_size or a body, both sizes stay -1.
                        bodySize = buffer?.size ?: -1L
                    }
                }
            }
            val responseHeaderSize = response.headers.byteCount()
            // A request without a body counts as 0, while a body of unknown length gives -1 from
            // contentLength.
            val requestBodyBytes = chain.request().body?.contentLength() ?: 0L
            val requestHeaderBytes = chain.request().headers.byteCount()

            val timings = ApiLatencyTrackerEventListener.timingsByRequestId[requestId]
            val latencyLogs = timings?.run {
                // Stamping the end time here marks download as finished when this interceptor sees
                // the response, and it writes into the shared map for this request.
                this[RESPONSE_BODY_END] = System.nanoTime()
                // Preparation ends at the first recorded event among DNS start, TLS start and
                // connection acquired, so a reused connection with no DNS or TLS still gets a
                // value. When none of them is recorded, prepare is null and is logged as -1.
                val dnsOrTls = when {
                    containsKey(DNS_START) -> DNS_START
                    containsKey(TLS_START) -> TLS_START
                    containsKey(CONNECTION_ACQUIRED) -> CONNECTION_ACQUIRED
                    else -> null
                }
                // Upload ends at the request body end when a body was sent, otherwise at the
                // headers end; TTFB starts from that same event.
                val requestBodyOrHeaders = when {
                    containsKey(REQUEST_BODY_END) -> REQUEST_BODY_END
                    else -> REQUEST_HEADERS_END
                }
                val prepare = dnsOrTls?.let { timeBetween(this, CALL_START, it) }
                // DNS and TLS are only measured when their end event exists, and they are logged
                // as 0 when absent.
                val dns = this[DNS_END]?.let { timeBetween(this, DNS_START, DNS_END) }
                val tls = this[TLS_END]?.let { timeBetween(this, TLS_START, TLS_END) }
                val upload = timeBetween(this, REQUEST_HEADERS_START, requestBodyOrHeaders)
                val ttfb = timeBetween(this, requestBodyOrHeaders, RESPONSE_HEADERS_START)
                val download = timeBetween(this, RESPONSE_HEADERS_START, RESPONSE_BODY_END)
                val totalTime = timeBetween(this, CALL_START, RESPONSE_BODY_END)

                // A missing or non-numeric header becomes -1.
                val kongUpstreamLatency = response.headers["x-kong-upstream-latency"]?.toIntOrNull() ?: -1
                val kongProxyLatency = response.headers["x-kong-proxy-latency"]?.toIntOrNull() ?: -1
                val amzCfId = response.headers["x-amz-cf-id"]

                val latencyLogs = JSONObject()
                // Times are capped at 60,000 ms and truncated to whole milliseconds, so 123.9
                // becomes 123 and 75,000 becomes 60,000; a -1 for a missing step stays -1.
                latencyLogs.put(LatencyStep.PREPARE.key, min((prepare ?: -1.0),MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.DNS.key, min((dns ?: 0.0),MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.TLS.key, min((tls ?: 0.0),MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.UPLOAD.key, min(upload,MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.TTFB.key, min(ttfb,MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.DOWNLOAD.key, min(download,MAX_TIME_VALUE).toInt())
                latencyLogs.put(LatencyStep.TOTAL.key, min(totalTime,MAX_TIME_VALUE).toInt())
                // Byte counts are capped at Int.MAX_VALUE, and -1 still marks an unknown size.
                latencyLogs.put(PayloadType.RESPONSE_HEADER_SIZE.key, min(responseHeaderSize,MAX_PAYLOAD_VALUE))
                latencyLogs.put(PayloadType.RESPONSE_BODY_SIZE.key, min(bodySize,MAX_PAYLOAD_VALUE))
                latencyLogs.put(PayloadType.RESPONSE_BODY_GZIP_SIZE.key, min(gzipSize,MAX_PAYLOAD_VALUE))
                latencyLogs.put(PayloadType.REQUEST_HEADER_SIZE.key, min(requestHeaderBytes,MAX_PAYLOAD_VALUE))
                latencyLogs.put(PayloadType.REQUEST_BODY_SIZE.key, min(requestBodyBytes,MAX_PAYLOAD_VALUE))
                latencyLogs.put(LatencyStep.KONG_UPSTREAM_LATENCY.key, min(kongUpstreamLatency,MAX_TIME_VALUE.toInt()))
                latencyLogs.put(LatencyStep.KONG_PROXY_LATENCY.key, min(kongProxyLatency,MAX_TIME_VALUE.toInt()))
                // JSONObject.put with a null value leaves the key out, so amz_cf_id only appears
                // when the response carried x-amz-cf-id.
                latencyLogs.put("amz_cf_id", amzCfId)

                latencyLogs
            }

            if (latencyLogs != null) {
                // addHeader appends to any existing X-latency-logs header instead of replacing it.
                val newResponse = response.newBuilder()
                    .addHeader("X-latency-logs", latencyLogs.toString())
                    .build()
                return newResponse
            }
        }

        // The fallback exception applies only if proceed neither returned a response nor threw.
        return response ?: throw exception ?: IOException("No response or exception")
    }

    companion object {
        private const val MAX_TIME_VALUE = 60000.0
        private const val MAX_PAYLOAD_VALUE = 2147483647L

        // Milliseconds between two recorded events, or -1 when either is missing.
        @JvmStatic
        fun timeBetween(timings: Map<TimingEvent, Long>, start: TimingEvent, end: TimingEvent): Double {
            // For example, DNS_START at 1,000,000 ns and DNS_END at 6,500,000 ns give 5.5.
            if (timings.containsKey(end) && timings.containsKey(start)) {
                return ((timings[end] ?: 0L) - (timings[start] ?: 0L)) / 1e6
            }
            return -1.0
        }
    }
}

/*
 * An OkHttp EventListener that the static factory creates once per call, except for listed hosts,
 * which get EventListener.NONE. Each callback first calls the superclass and then appends an event
 * name to a shared LRU map keyed by the request's "request_id" header, so calls without that
 * header record nothing. Per-instance timestamps time the DNS and response-body phases. At the end
 * of a large enough body, the elapsed time becomes a bandwidth sample for
 * NetworkBandwidthAggregator.
 */
package com.lornetra.NetworkLogger;

import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lornetra.Utils;
import com.lornetra.performancemode.performanceClasses.NetworkBandwidthAggregator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Tracks the events of a request: every event is appended to the list kept under the request's id.
 */
public class NetworkEventListener extends ApiLatencyTrackerEventListener {
    /**
     * Full request URL taken at creation and put into the JSON built in dnsEnd and connectFailed.
     */
    public final String url;
    /**
     * System.nanoTime at creation by the factory; it is the baseline for timeTaken in
     * connectFailed and the fallback for DNS timing.
     */
    public final long startNanos;
    
    // Track start time for DNS and response body phases
    public long dnsStartNanos = -1;
    /**
     * -1 means responseBodyStart has not fired for this call, and responseBodyEnd then skips the
     * bandwidth calculation.
     */
    public long responseBodyStartNanos = -1;

    /**
     * One map shared by every listener; LruCache counts entries by default, so it holds at most
     * 100 request ids and evicts the least recently used. Each id gets a CopyOnWriteArrayList,
     * which can be read while another callback appends to it.
     */
    public static final LruCache<String, CopyOnWriteArrayList<String>> eventsByRequestId = new LruCache<>(100);

    public NetworkEventListener(@NonNull String url, long nanoTime) {
        this.url = url;
        this.startNanos = nanoTime;
    }

    /**
     * Helper method to record events by tracking request id
     */
    private static void recordEvent(String eventName, @NonNull Call call) {
        try {
            final Request r = call.request();
            // Without this header the event is dropped.
            String requestId = r.header("request_id");
            if (requestId != null) {
                // The first event seen for an id creates its list; later events append to the same
                // list.
                if (eventsByRequestId.get(requestId) == null) {
                    eventsByRequestId.put(requestId, new CopyOnWriteArrayList<>());
                }
                CopyOnWriteArrayList<String> eventNameList = eventsByRequestId.get(requestId);
                eventNameList.add(eventName);
                eventsByRequestId.put(requestId, eventNameList);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls System.nanoTime and reads Utils.defaultText, keeps neither value, and changes no field
     * of this listener.
     */
    private static void warmUp() {
        System.nanoTime();
        String defaultString = Utils.defaultText;
    }

    @Override
    public void satisfactionFailure(@NonNull Call call, @NonNull Response response) {
        // Every override calls super first, so the parent listener sees each event before it is
        // recorded here.
        super.satisfactionFailure(call, response);
        recordEvent("satisfactionFailure", call);
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEvent("secureConnectEnd", call);
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        super.secureConnectStart(call);
        recordEvent("secureConnectStart", call);
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        warmUp();
        recordEvent("callEnd", call);
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException e) {
        super.callFailed(call, e);
        e.toString();
        warmUp();
        recordEvent("callFailed", call);
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        warmUp();
        recordEvent("callStart", call);
    }

    @Override
    public void canceled(@NonNull Call call) {
        super.canceled(call);
        warmUp();
        recordEvent("canceled", call);
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        warmUp();
        recordEvent("connectEnd", call);
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException e) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
        warmUp();
        // The exception text is part of the event name, so the call's list shows why the
        // connection failed.
        recordEvent("connectFailed " + e.toString(), call);
        final JSONObject exceptionData = new JSONObject();
        try {
            exceptionData.put("exception", e.toString());
            // Elapsed nanoseconds divided by 1E06 give milliseconds as a double, cast down to int;
            // for example, 2,500,000 ns gives 2.5, which becomes 2. The time is measured from the
            // listener's creation, not from connectStart.
            final int tt = (int) ((System.nanoTime() - startNanos) / 1E06);
            exceptionData.put("timeTaken", tt);
            exceptionData.put("url", url);
        } catch (JSONException jsonException) {
        }
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEvent("connectStart", call);
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        recordEvent("connectionAcquired", call);
    }

    @Override
    public void connectionReleased(@NonNull Call call, @NonNull Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent("connectionReleased", call);
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddresses) {
        super.dnsEnd(call, domainName, inetAddresses);
        warmUp();

        final JSONObject json = new JSONObject();
        try {
            if (!inetAddresses.isEmpty()) {
                // Addresses are added only when the lookup returned some.
                json.put("inetAddresses", Arrays.toString(inetAddresses.toArray()));
            }
            json.put("domainName", domainName);
            // If dnsStart never ran on this listener, the time falls back to creation time.
            final long start = dnsStartNanos == -1 ? startNanos : dnsStartNanos;
            final int tt = (int) ((System.nanoTime() - start) / 1E06);
            json.put("timeTaken", tt);
            json.put("url", url);
        } catch (JSONException jsonException) {
        }

        // The name carries the number of addresses, for example "dnsEnd (2)" for two.
        recordEvent("dnsEnd (" + inetAddresses.size() + ")", call);
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        // The timestamp is taken before warmUp and recordEvent, so their work does not inflate the
        // DNS time.
        dnsStartNanos = System.nanoTime();
        warmUp();
        recordEvent("dnsStart", call);
    }

    @Override
    public void proxySelectEnd(@NonNull Call call, @NonNull HttpUrl httpUrl, @NonNull List<Proxy> proxies) {
        super.proxySelectEnd(call, httpUrl, proxies);
        recordEvent("proxySelectEnd", call);
    }

    @Override
    public void proxySelectStart(@NonNull Call call, @NonNull HttpUrl httpUrl) {
        super.proxySelectStart(call, httpUrl);
        recordEvent("proxySelectStart", call);
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEvent("requestBodyEnd", call);
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        super.requestBodyStart(call);
        recordEvent("requestBodyStart", call);
    }

    @Override
    public void requestFailed(@NonNull Call call, @NonNull IOException e) {
        super.requestFailed(call, e);
        warmUp();
        recordEvent("requestFailed " + e.toString(), call);
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent("requestHeadersEnd", call);
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        super.requestHeadersStart(call);
        recordEvent("requestHeadersStart", call);
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEvent("responseBodyEnd " + byteCount, call);

        // Calculate and log the download time and bandwidth
        if (responseBodyStartNanos != -1 && byteCount > 500) {
            long endNanos = System.nanoTime();
            // Integer division truncates to whole milliseconds, so a body read in under 1 ms gives
            // 0; bodies of 500 bytes or fewer never reach this point.
            long downloadTimeMs = (endNanos - responseBodyStartNanos) / 1_000_000;
            // This line is logged before the zero check, so even 0 ms downloads appear in the log.
            Timber.tag("PSP").d("%d %d", byteCount, downloadTimeMs);
            // This check prevents a division by zero. For example, 250,000 bytes in 500 ms gives
            // 250,000 × 8 / 0.5 / 1000 = 4000 kbps.
            if (downloadTimeMs > 0) {
                // bytes * 8 to get bits, then divide by (ms/1000) to get bits/sec, then convert to kilobits/sec
                double bandwidthKbps = (byteCount * 8.0) / (downloadTimeMs / 1000.0) / 1000.0;
                Timber.tag("PSP").d("Response body download: %d bytes in %d ms, bandwidth: %.2f kbps", byteCount, downloadTimeMs, bandwidthKbps);
                // Track the network bandwidth sample
                NetworkBandwidthAggregator.INSTANCE.addSample(bandwidthKbps, downloadTimeMs);
            }
        }
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        // Record start time for bandwidth calculation
        responseBodyStartNanos = System.nanoTime();
        recordEvent("responseBodyStart", call);
    }

    @Override
    public void responseFailed(@NonNull Call call, @NonNull IOException e) {
        super.responseFailed(call, e);
        warmUp();
        recordEvent("responseFailed " + e.toString(), call);
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        // The event name includes the status code.
        recordEvent("responseHeadersEnd " + response.code(), call);
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        super.responseHeadersStart(call);
        recordEvent("responseHeadersStart", call);
    }

    /**
     * The factory makes a new listener for each call, so the timing fields are never shared
     * between calls.
     */
    public static final Factory factory = new Factory() {
        private final AtomicLong requestCounter = new AtomicLong(1);

        // Hosts on this list are neither timed nor recorded.
        private final List<String> allowedHosts = Arrays.asList("ik.imagekit.io", "events.app.example");

        @Override
        public EventListener create(@NonNull Call call) {
            requestCounter.getAndIncrement();
            final Request request = call.request();
            final String host = request.url().host();
            // The match is on the exact host string, so a subdomain of a listed host still gets a
            // listener.
            if (allowedHosts.contains(host)) return NONE;
            return new NetworkEventListener(request.url().toString(), System.nanoTime());
        }
    };

}

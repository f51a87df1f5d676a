/*
 * Resolves hostnames for OkHttp in tiers: the platform resolver first, then DNS over HTTPS through
 * Cloudflare, but only when the first tier returns no addresses. A recovery through DoH is
 * reported to HorizonSDK as a "dns_recovered" event. For any hostname containing "zepto", the
 * resolved address strings, or an empty list on total failure, are written to the shared cache.
 * The returned list alternates IPv4 and IPv6 addresses.
 */
package com.lornetra

import com.garvario.horizon.HorizonSDK
import com.garvario.horizon.entity.Event
import com.garvario.horizon.entity.EventType
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * [ZeptoDns] is a custom DNS resolver that resolves through the system resolver
 * and falls back to DNS over HTTPS when that returns nothing. Resolved addresses
 * of hostnames containing "zepto" are cached.
 */
class ZeptoDns : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        var systemException: Throwable? = null
        val inetAddresses = mutableListOf<InetAddress>()

        // Tier 1: System/JVM Resolution (Blocking I/O)
        try {
            val systemAddresses = Dns.SYSTEM.lookup(hostname)
            inetAddresses.addAll(systemAddresses)
        } catch (e: IOException) {
            systemException = e
        } catch (e: IllegalArgumentException) {
            // Dns.lookup callers expect failures as UnknownHostException, an IOException, so an
            // invalid-hostname IllegalArgumentException is converted here.
            systemException = UnknownHostException(e.message ?: "")
        }

        // Fallback: DNS over HTTPS only if the system lookup returned nothing
        if (inetAddresses.isEmpty()) {
            val dohAddresses = try {
                // Any DoH failure is treated like an empty answer, so the original system error,
                // if there was one, is what gets thrown.
                dnsOverHttps.lookup(hostname)
            } catch (dohE: Exception) {
                Timber.w("DoH lookup failed for $hostname: ${dohE.message}")
                emptyList<InetAddress>()
            }

            if (dohAddresses.isEmpty()) {
                if (hostname.contains("zepto", ignoreCase = true)) {
                    // An empty list records that resolution failed and overwrites any earlier
                    // addresses cached for this host.
                    synchronized(cache) { cache[hostname] = emptyList() }
                }
                // If the system lookup returned an empty list without throwing, there is no saved
                // exception, and a generic UnknownHostException is thrown instead.
                throw systemException ?: UnknownHostException("Unable to resolve host: $hostname")
            }

            // DoH recovered
            val payload = JSONObject().apply {
                put("hostname", hostname)
                put("ips", JSONArray(dohAddresses.map { it.hostAddress }))
                if (systemException != null) {
                    put("exception", systemException.message)
                }
            }
            HorizonSDK.track(
                Event(
                    "dns_recovered",
                    payload.toString(),
                    EventType.EVENTS_V2,
                ),
            )
            inetAddresses.addAll(dohAddresses)
        }

        // Cache Update for "zepto" hosts
        if (hostname.contains("zepto", ignoreCase = true)) {
            // Null or empty host address strings are dropped, so the cache holds only usable IP
            // text.
            val ips = inetAddresses.mapNotNull { it.hostAddress?.takeIf(String::isNotEmpty) }
            synchronized(cache) { cache[hostname] = ips }
        }

        // Return Logic (Happy Eyeballs): Interleave IPv4 and IPv6
        val v4 = inetAddresses.filterIsInstance<Inet4Address>()
        val v6 = inetAddresses.filterIsInstance<Inet6Address>()
        val interleaved = mutableListOf<InetAddress>()
        // Example: v4 [a, b, c] and v6 [x] give [a, x, b, c]; the leftover addresses of the longer
        // family follow in their original order.
        val maxSize = maxOf(v4.size, v6.size)
        for (i in 0 until maxSize) {
            if (i < v4.size) interleaved.add(v4[i])
            if (i < v6.size) interleaved.add(v6[i])
        }

        return interleaved
    }

    companion object {
        @JvmField
        val cache = HashMap<String, List<String>>()

        /**
         * The DoH client resolves the Cloudflare endpoint with Dns.SYSTEM, so looking up the DoH
         * server never re-enters this resolver.
         */
        private val dnsOverHttps: DnsOverHttps = DnsOverHttps.Builder()
            .client(OkHttpClient.Builder().dns(Dns.SYSTEM).build())
            .url("https://cloudflare-dns.com/dns-query".toHttpUrl())
            .build()
    }
}

/*
 * Sends each OkHttp request on with its URL rewritten by the first prefix rule in
 * ApiSpooferController.rules that it starts with. The rule list is shared, and it is read under
 * ApiSpooferController.rulesLock both for the empty check and for the snapshot. If there are no
 * rules or no rule matches, the original request goes through untouched and nothing is logged.
 */
package com.lornetra.NetworkLogger

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * OkHttp Interceptor that rewrites request URLs using the prefix rules
 * held by [ApiSpooferController].
 */
class ApiUrlRewriteInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val noRules = synchronized(ApiSpooferController.rulesLock) {
      ApiSpooferController.rules.isEmpty()
    }
    if (noRules) {
      return chain.proceed(chain.request())
    }

    val originalRequest = chain.request()
    val originalUrl = originalRequest.url.toString()

    val snapshot = synchronized(ApiSpooferController.rulesLock) {
      ApiSpooferController.rules
    }

    val rewrittenUrl = if (snapshot.isNotEmpty()) {
      rewriteUrl(originalUrl, snapshot)
    } else null

    val finalUrl = rewrittenUrl ?: originalUrl

    // A null result from rewriteUrl (no match) also lands here, so a rewrite is logged only when
    // it changes the URL.
    if (finalUrl == originalUrl) {
      return chain.proceed(originalRequest)
    }

    Timber.tag("ApiSpooferController").d("rewriteUrl: $originalUrl -> $finalUrl")

    val newRequest = originalRequest.newBuilder()
      .url(finalUrl)
      .build()

    return chain.proceed(newRequest)
  }

  private fun rewriteUrl(url: String, rules: List<ApiSpooferController.UrlRewriteRule>): String? {
    for (rule in rules) {
      if (url.startsWith(rule.fromPrefix)) {
        val path = url.substring(rule.fromPrefix.length)
        val toBase = rule.toPrefix.trimEnd('/')
        return when {
          // An exact prefix match returns toPrefix as written, keeping any trailing slash it has.
          path.isEmpty() -> rule.toPrefix
          path.startsWith("/") -> "$toBase$path"
          // A query or fragment is joined directly, so no slash is put before "?" or "#".
          path.startsWith("?") or path.startsWith("#") -> "$toBase$path"
          else -> "$toBase/$path"
        }
      }
    }
    return null
  }
}

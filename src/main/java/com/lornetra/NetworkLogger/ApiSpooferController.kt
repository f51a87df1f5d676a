/*
 * Keeps a process-wide list of URL prefix rewrite rules. applyRules replaces the list as a whole
 * from a JSON array, and clearRules empties it. Writes happen under rulesLock, while getRules
 * reads the volatile field without locking, so a reader sees either the old list or the new one.
 */
package com.lornetra.NetworkLogger

import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds URL rewrite rules.
 */
object ApiSpooferController {
    data class UrlRewriteRule(val fromPrefix: String, val toPrefix: String)

    /**
     * Each write swaps in a new list rather than changing the current one, which keeps the
     * lock-free read consistent.
     */
    @Volatile
    internal var rules: List<UrlRewriteRule> = emptyList()

    internal val rulesLock = Any()

    fun getRules(): List<UrlRewriteRule> = rules

    fun clearRules() {
        synchronized(rulesLock) {
            rules = emptyList()
        }
    }

    /**
     * Parses [json] (array of `{ "from", "to" }`) and applies it. Blank [json] clears rules.
     */
    fun applyRules(json: String) {
        if (json.isBlank()) {
            Timber.tag("ApiSpooferController").w("applyRules: missing or empty JSON")
            clearRules()
            return
        }
        try {
            val parsed = parseRulesJson(json.trim())
            synchronized(rulesLock) {
                rules = parsed
            }
            Timber.tag("ApiSpooferController").i(
                "applyRules: loaded ${parsed.size} URL rewrite rule(s)"
            )
        } catch (e: Exception) {
            Timber.tag("ApiSpooferController").e(e, "applyRules: failed to parse rules")
            // A parse failure clears every rule rather than keeping the previous set.
            clearRules()
        }
    }

    fun parseRulesJson(json: String): List<UrlRewriteRule> {
        val array = JSONArray(json)
        val list = ArrayList<UrlRewriteRule>(array.length())
        for (i in 0 until array.length()) {
            val o = array.get(i)
            // Non-object entries and entries with a blank from or to are skipped silently, while
            // invalid JSON makes JSONArray throw to the caller.
            if (o !is JSONObject) continue
            val from = o.optString("from", "").trim()
            val to = o.optString("to", "").trim()
            if (from.isEmpty() || to.isEmpty()) continue
            list.add(UrlRewriteRule(from, to))
        }
        if (list.isEmpty()) return emptyList()
        // Puts the longest from prefix first, so "/api/v2/" comes ahead of "/api/"; the sort is
        // stable, so rules of equal length keep their input order.
        return list.sortedByDescending { it.fromPrefix.length }
    }
}

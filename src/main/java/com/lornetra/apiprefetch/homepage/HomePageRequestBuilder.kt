/*
 * Assembles the headers and JSON body for the first home page request from values already stored
 * on the device: MMKV entries (campaigns, cart, user info, toggle state, user actions, future
 * timestamp), SharedPreferences (last store, pending link) and the config store.
 * buildRequestHeaders and buildRequestBody are the two entry points. The body calls
 * getLmsFirstPageSize, buildAvailedCampaignsArray, buildCartProductsArray and getToggleState to
 * fill its fields. Most reads sit in their own try/catch, so a missing or malformed stored value
 * drops or defaults that one field instead of failing the whole request. buildRequestBody also
 * writes: a successful build removes pendingUrl and may delete an expired future_timestamp, so a
 * second call can produce a different body.
 */
package com.lornetra.apiprefetch.homepage

import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.miterix.Phoenix
import com.tencent.mmkv.MMKV
import com.lornetra.Startup.AppSessionManager
import com.lornetra.Startup.constants.CompatibleComponents
import com.lornetra.Utils
import com.lornetra.apiprefetch.base.HeaderField
import com.lornetra.modules.base.ContextProvider
import com.lornetra.modules.base.StorageManager
import com.lornetra.modules.configservice.entity.ResolvedConfigData
import com.lornetra.performancemode.PerformanceModeResults
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

internal object HomePageRequestBuilder {

    /**
     * Reads persisted campaigns from MMKV and transforms into an array of cart-like products
     * with campaignId attached:
     * - availedCampaigns: { <key>: { campaignId, storeId, subOfferId, pricingCampaignId, productInfo: [...] } }
     */
    fun buildAvailedCampaignsArray(mmkv: MMKV): JSONArray {
        // Items from every campaign are flattened into this one array. If a parse error happens
        // part-way, the catch still returns the items added before it.
        val result = JSONArray()
        try {
            val str = mmkv.decodeString("availedCampaigns", null)
            if (str.isNullOrEmpty()) return result

            val root = JSONObject(str)
            val it = root.keys()
            while (it.hasNext()) {
                val key = it.next()
                val campaignNode = root.optJSONObject(key) ?: continue
                // -1 marks a missing campaignId, so only non-negative ids are copied onto items.
                // Empty or missing string ids are skipped the same way below.
                val campaignId = campaignNode.optInt("campaignId", -1)
                val storeId = campaignNode.optString("storeId", null)
                val subOfferId = campaignNode.optString("subOfferId", null)
                val pricingCampaignId = campaignNode.optString("pricingCampaignId", null)
                val productInfo = campaignNode.optJSONArray("productInfo") ?: JSONArray()

                for (i in 0 until productInfo.length()) {
                    val pi = productInfo.optJSONObject(i) ?: continue
                    // Rebuilding the object from its text form means the campaign fields added
                    // below go onto a copy, not onto the productInfo object parsed from MMKV.
                    val item = JSONObject(pi.toString())

                    // Example: campaign {campaignId: 5, storeId: "s1", productInfo: [{a:1},{b:2}]}
                    // yields two items, {a:1, campaignId:5, storeId:"s1",
                    // isDiscountApplicable:true} and the same shape for b.
                    if (campaignId >= 0) item.put("campaignId", campaignId)
                    if (!storeId.isNullOrEmpty()) item.put("storeId", storeId)
                    if (!subOfferId.isNullOrEmpty()) item.put("subOfferId", subOfferId)
                    if (!pricingCampaignId.isNullOrEmpty()) item.put("pricingCampaignId", pricingCampaignId)

                    item.put("isDiscountApplicable", true)
                    result.put(item)
                }
            }
        } catch (_: Exception) {
            // Swallow and return what we have
        }
        return result
    }

    /**
     * Reads the persisted cart from MMKV and returns a JSONArray of cart item objects
     * in the shape expected by the API.
     */
    fun buildCartProductsArray(mmkv: MMKV): JSONArray {
        // Output order follows the stored productIds order, then each product's variantsSelected
        // order.
        val cartProducts = JSONArray()

        try {
            val cartInfoMetaStr = mmkv.decodeString("cartInfoMeta", null)
            if (cartInfoMetaStr.isNullOrEmpty()) return cartProducts

            val cartInfoMeta = JSONObject(cartInfoMetaStr)
            val cartId = "CART_PERSISTENCE_STORE_ID"
            // The cart must sit under this fixed key inside cartInfoMeta. Without it the result is
            // an empty array.
            val cart = cartInfoMeta.optJSONObject(cartId) ?: return cartProducts

            val cartProductIds = cart.optJSONArray("productIds") ?: JSONArray()
            val cartProductInfo = cart.optJSONObject("productInfo") ?: JSONObject()
            val productVariantMeta = cart.optJSONObject("productVariantMeta") ?: JSONObject()

            for (i in 0 until cartProductIds.length()) {
                val productId = cartProductIds.optString(i)
                // A product id with no productInfo entry is skipped rather than failing the loop.
                val productDetails = cartProductInfo.optJSONObject(productId) ?: continue
                val variantsSelected = productDetails.optJSONArray("variantsSelected") ?: JSONArray()

                for (j in 0 until variantsSelected.length()) {
                    val variantId = variantsSelected.optString(j)
                    val variantMeta = productVariantMeta.optJSONObject(variantId) ?: continue
                    // Variant data is nested twice under the same id, as
                    // productVariantMeta[variantId][variantId]. A miss at either level skips that
                    // variant.
                    val variantData = variantMeta.optJSONObject(variantId) ?: continue

                    val storeProductId = variantData.optString("storeProductId", "")
                    val selectedQuantity = variantData.optInt("count", 0)
                    val discountedSellingPrice = variantData.optDouble("price", 0.0)

                    // Example: count 2, storeProductId "sp9", price 49.5 emits
                    // {storeProductId:"sp9", quantity:2, productVariantId:variantId,
                    // discountedSellingPrice:49.5}. A count of 0 or an empty storeProductId drops
                    // the variant.
                    if (selectedQuantity > 0 && storeProductId.isNotEmpty()) {
                        val json = JSONObject().apply {
                            put("storeProductId", storeProductId)
                            put("quantity", selectedQuantity)
                            put("productVariantId", variantId)
                            put("discountedSellingPrice", discountedSellingPrice)
                        }
                        cartProducts.put(json)
                    }
                }
            }
        } catch (_: Exception) {}

        // As in buildAvailedCampaignsArray, items collected before a parse error are still
        // returned.
        return cartProducts
    }

    /**
     * Collates all headers for the first-page home request.
     * Includes standard headers, MMKV feature flags, and location.
     */
    fun buildRequestHeaders(
        options: HomePageOptions,
        accessToken: String,
        mmkvInstance: MMKV,
        sharedPreferencesInstance: SharedPreferences,
    ): ArrayList<HeaderField> {
        val context = ContextProvider.getInstance().appContext
        // Many values below are added twice, under a camelCase and a snake_case name. Change both
        // together, or the pair will disagree.
        val headers = ArrayList<HeaderField>()

        /* --- 1. Core standard headers --- */
        headers.add(HeaderField("Content-Type", "application/json"))
        headers.add(HeaderField("Accept", "application/json"))
        headers.add(HeaderField("Authorization", "Bearer $accessToken"))
        headers.add(HeaderField("appVersion", "26.6.4"))
        headers.add(HeaderField("app_version", "26.6.4"))
        
        // Compute the Phoenix bundle version for the bundleVersion header.
        val bundleVersionStr = try {
            // The result is an empty string when there is no manifest, when bundleVersion is
            // missing or not positive, or when parsing throws. For example, bundleVersion 12 gives
            // "v12".
            val manifestStr = Phoenix.getCacheManifestJson()
            if (manifestStr != null) {
                val bv = JSONObject(manifestStr).optInt("bundleVersion", 0)
                if (bv > 0) "v$bv" else ""
            } else ""
        } catch (_: Exception) { "" }
        headers.add(HeaderField("bundleVersion", bundleVersionStr))
        headers.add(HeaderField("bundle_version", bundleVersionStr))
        
        headers.add(HeaderField("platform", "android"))
        headers.add(HeaderField("systemVersion", Build.VERSION.RELEASE ?: ""))
        headers.add(HeaderField("system_version", Build.VERSION.RELEASE ?: ""))
        
        val sessionId = AppSessionManager.getSessionId()
        headers.add(HeaderField("sessionId", sessionId))
        headers.add(HeaderField("session_id", sessionId))
        
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        headers.add(HeaderField("deviceUID", androidId))
        headers.add(HeaderField("device_uid", androidId))
        headers.add(HeaderField("device_model", android.os.Build.MODEL ?: ""))
        headers.add(HeaderField("device_brand", android.os.Build.BRAND ?: ""))

        headers.add(HeaderField("tenant", "ZEPTO"))
        headers.add(HeaderField("source", if ("com.lornetra".startsWith("com.zepto.consumer.uapp")) "DIRECT" else "PLAY_STORE"))
        
        // One UUID is generated per call and shared by both request id headers, so they always
        // match.
        val reqId = UUID.randomUUID().toString()
        headers.add(HeaderField("requestId", reqId))
        headers.add(HeaderField("request_id", reqId))

        /* --- 2. Custom Feature Headers --- */
        
        val isInternalStr = try {
            // A missing userInfo, a missing user object or a parse failure all give "false". This
            // string is reused below to decide on the trace headers.
            val userInfoStr = mmkvInstance.decodeString("userInfo", null)
            if (userInfoStr != null) {
                val userObj = JSONObject(userInfoStr).optJSONObject("user")
                if (userObj != null && userObj.optBoolean("isInternalUser", false)) "true" else "false"
            } else "false"
        } catch (e: Exception) { "false" }

        headers.add(HeaderField("isInternalUser", isInternalStr))
        headers.add(HeaderField("is_internal_user", isInternalStr))
        headers.add(HeaderField("tobaccoConsentGiven", "false"))
        headers.add(HeaderField("tobacco_consent_given", "false"))
        // If normalizeFlags throws, the header falls back to the featureFlags joined with commas.
        headers.add(HeaderField("compatible_components", try { CompatibleComponents.normalizeFlags(context) } catch(e: Exception) { CompatibleComponents.featureFlags.joinToString(",") }))
        headers.add(HeaderField("is_new_font", "true"))
        
        // Both store id headers are omitted when no store was saved, unlike store_id below, which
        // is sent with an empty value.
        var lastStoreId = sharedPreferencesInstance.getString("lastSelectedStoreId", "") ?: ""
        if (lastStoreId.isNotEmpty()) {
            headers.add(HeaderField("lastSelectedStoreId", lastStoreId))
            headers.add(HeaderField("last_selected_store_id", lastStoreId))
        }

        val featureHubInternal = StorageManager.getConfigStore().getString("featureHubInternalEnabled", "")
        // Only the exact string "true" adds this header.
        if (featureHubInternal == "true") {
            headers.add(HeaderField("featurehubinternal", "true"))
        }

        headers.add(HeaderField("performance_mode", PerformanceModeResults.initialVariants.value.value))

        /* --- 3. AdvertiserID (Google Play Ads) --- */
        try {
            // Any exception from the advertising id lookup only omits advertiser_id. An empty or
            // null id is omitted too.
            val adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val aId = adIdInfo.id
            if (!aId.isNullOrEmpty()) {
                headers.add(HeaderField("advertiser_id", aId))
            }
        } catch (_: Exception) {}

        /* --- 4. Location & Store Identification --- */
        headers.add(HeaderField("store_id", ""))
        
        // Without location access, both coordinates are sent as empty strings. With access, they
        // are sent only when neither is NaN; if either is NaN, no gps headers are added.
        if (!options.hasLocationAccess) {
            headers.add(HeaderField("gps_latitude", ""))
            headers.add(HeaderField("gps_longitude", ""))
        } else if (options.latitude?.isNaN() != true && options.longitude?.isNaN() != true) {
            headers.add(HeaderField("gps_latitude", "${options.latitude}"))
            headers.add(HeaderField("gps_longitude", "${options.longitude}"))
        }

        /* --- 5. Latency/Payload Trace Metrics --- */
        try {
            Timber.tag("PREFETCH").d("addTraceHeaders: isInternalUserStr = $isInternalStr")
            // All three flags default to true. With no FeaturesConfig, or no apiConfig in it,
            // trace_metric is therefore added.
            var isInternal = isInternalStr == "true"
            var addLatency = true
            var addLatencyInternal = true
            var addPayloadInternal = true
            
            val configRaw = StorageManager.getConfigStore().getString("FeaturesConfig", "")
            if (!configRaw.isNullOrEmpty()) {
                val configData = Utils.getGson().fromJson(configRaw, ResolvedConfigData::class.java)
                val apiConfig = configData.features["apiConfig"]?.config
                Timber.tag("PREFETCH").d("addTraceHeaders: apiConfig=$apiConfig")
                if (apiConfig != null) {
                    // Each flag keeps its true default only when its key is absent from apiConfig.
                    addLatency = apiConfig.get("collectApiLatencyBreakdown")?.asBoolean ?: true
                    addLatencyInternal = apiConfig.get("collectApiLatencyBreakdownInternal")?.asBoolean ?: true
                    addPayloadInternal = apiConfig.get("collectApiPayloadBreakdownInternal")?.asBoolean ?: true
                    Timber.tag("PREFETCH").d("addTraceHeaders: parsed values -> latency=$addLatency, latencyInternal=$addLatencyInternal, payload=false, payloadInternal=$addPayloadInternal")
                } else {
                    Timber.tag("PREFETCH").d("addTraceHeaders: apiConfig is null, using defaults")
                }
            }

            // Example: an internal user with collectApiLatencyBreakdownInternal true and
            // collectApiPayloadBreakdownInternal false gets trace_metric only. An external user is
            // governed by collectApiLatencyBreakdown and never gets trace_payload_size.
            val shouldAdd = if (isInternal) addLatencyInternal else addLatency
            if (shouldAdd) {
                headers.add(HeaderField("trace_metric", "home_page_load"))
                if (isInternal && addPayloadInternal) {
                    headers.add(HeaderField("trace_payload_size", "true"))
                }
            }
        } catch (e: Exception) {
            // An error anywhere in this block only skips the trace headers; the headers added
            // earlier stay in the list.
            Timber.tag("PREFETCH").e(e, "addTraceHeaders: Error adding trace headers")
        }

        /* --- 6. User Analytics --- */
        val userInfoStr = mmkvInstance.decodeString("userInfo", null)
        if (userInfoStr != null) {
            val userInfo = JSONObject(userInfoStr)
            val userAggregate = userInfo.optJSONObject("userAggregate") ?: JSONObject()
            // Maps each header name to its userAggregate key. A key that is missing or JSON null
            // sends no header. Other values are sent through toString, e.g. ORDER_NUMBER 7 gives
            // user_order_number "7".
            val headerKeys = mapOf(
                "user_gppo" to "GPPO",
                "user_is_pass_user" to "IS_PASS_USER",
                "user_days_since_last_bought" to "DAYS_SINCE_LAST_BOUGHT",
                "user_order_number" to "ORDER_NUMBER",
                "user_variant_hash" to "USER_VARIANT_HASH",
                "user_cdp_l28_days_active_gppo_ntile" to "CDP_L28_DAYS_ACTIVE_GPPO_NTILE",
                "user_wallet_balance_bucket_78" to "WALLET_BALANCE_BUCKET_78"
            )
            for ((headerName, jsonKey) in headerKeys) {
                val valObj = userAggregate.opt(jsonKey)
                if (valObj != null && valObj != JSONObject.NULL) {
                    headers.add(HeaderField(headerName, valObj.toString()))
                }
            }
            
            // Add variant hash from phone number if not present
            if (userAggregate.opt("USER_VARIANT_HASH") == null) {
                val phone = userInfo.optJSONObject("user")?.optString("mobileNumber", null)
                if (!phone.isNullOrEmpty()) {
                    val trimmed = phone.trim()
                    val finalHash = if (trimmed.length >= 2) trimmed.drop(2) else trimmed
                    if (finalHash.isNotEmpty()) {
                        headers.add(HeaderField("user_variant_hash", finalHash))
                    }
                }
            }
        }

        return headers
    }

    /**
     * Reads the first-page size for LMS pages from FeaturesConfig → imgkitConfig → config → lms → home → firstPageSize.
     * Falls back to 8 if not found.
     */
    fun getLmsFirstPageSize(): Int {
        try {
            val configStore = StorageManager.getConfigStore()
            val configJson = configStore.getString("FeaturesConfig", "")
            if (!configJson.isNullOrEmpty()) {
                val root = Utils.getGson().fromJson(
                    configJson, JsonElement::class.java
                )
                if (root is JsonObject) {
                    // Every level on the path must be a JSON object. A missing level, or one of
                    // another type, yields null and leads to the fallback.
                    val firstPageSize = root
                        .get("imgkitConfig")?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.get("config")?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.get("lms")?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.get("home")?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.get("firstPageSize")
                    // Only a positive number is used. Zero, negatives, strings and other
                    // non-numeric values fall through to 8.
                    if (firstPageSize != null && firstPageSize.isJsonPrimitive && firstPageSize.asJsonPrimitive.isNumber) {
                        val size = firstPageSize.asInt
                        if (size > 0) return size
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag("PREFETCH").e(e, "PREFETCHLOGIC Error reading LMS page size from config")
        }
        return 8
    }

    /**
     * Builds the home page request body from location + MMKV + SharedPreferences.
     */
    fun buildRequestBody(
        location: ResolvedLocation,
        mmkvInstance: MMKV,
        sharedPreferencesInstance: SharedPreferences,
    ): JSONObject? {
        // Any exception not caught by an inner try returns null. In that case pendingUrl is not
        // removed from SharedPreferences.
        return try {
            // Location fields
            val requestJsonObject = JSONObject().apply {
                put("page_size", getLmsFirstPageSize())
                put("page_type", "HOME")
                put("version", "v2")
                put("show_new_eta_banner", true)
                put("fetch_eta_header", true)

                // Coordinates are sent only as a pair. If either is null, both are omitted.
                if (location.latitude != null && location.longitude != null) {
                    put("latitude", location.latitude)
                    put("longitude", location.longitude)
                }
            }

            // Cart info
            val cartInfo = JSONObject().apply {
                put("removedCampaigns", JSONArray())
                // Build from MMKV (availedCampaigns → productInfo[] with campaignId)
                put("availedCampaignProducts", buildAvailedCampaignsArray(mmkvInstance))
                put("cartProducts", buildCartProductsArray(mmkvInstance))
                // Pass fields are fixed defaults here and are not read from storage.
                put("zeptoPass", JSONObject().apply {
                    put("isPassAdded", false)
                    put("passId", JSONObject.NULL)
                    put("isBxGyUserOpted", false)
                })
            }
            requestJsonObject.put("cartInfo", cartInfo)

            // Optional feature flags
            requestJsonObject.put("is_entry_page_enabled", false)
            requestJsonObject.put("multi_tab_version", "UNSELECTED")

            // Toggle state
            val toggleState = getToggleState(mmkvInstance)
            // -1 means "no state" here. getToggleState returns -1 only when the stored
            // evaluatedState is -1; otherwise it returns the stored value or a random 0 or 1.
            if (toggleState != -1) {
                Timber.tag("PREFETCH").d("Toggle:: sending toggle state in API $toggleState")
                requestJsonObject.put("toggle_state", toggleState)
            }

            // User action meta (from MMKV)
            try {
                val userActionMetaStr = mmkvInstance.decodeString("userActionData", null)
                if (!userActionMetaStr.isNullOrEmpty()) {
                    try {
                        val parsed = JSONArray(userActionMetaStr)
                        // An empty array is treated like no data and is not sent.
                        if (parsed.length() > 0) {
                            requestJsonObject.put("user_action_meta", parsed)
                        }
                    } catch (_: Exception) {
                        Timber.tag("PREFETCH").d("PREFETCHLOGIC user_action_meta not a valid JSON array")
                    }
                }
            } catch (_: Exception) {
                Timber.tag("PREFETCH").d("PREFETCHLOGIC error reading user_action_meta")
            }

            // Future timestamp (from MMKV)
            try {
                val futureTsRaw = mmkvInstance.decodeString("future_timestamp", null)
                if (!futureTsRaw.isNullOrEmpty()) {
                    // Strips one pair of surrounding double quotes, so a value saved as a quoted
                    // JSON string literal is parsed as the bare timestamp.
                    val sanitized = futureTsRaw.trim().let { s ->
                        if (s.length >= 2 && s.first() == '"' && s.last() == '"') {
                            s.substring(1, s.length - 1)
                        } else {
                            s
                        }
                    }
                    // The pattern expects milliseconds and an ISO offset such as Z or +05:30. A
                    // new formatter is built on each call rather than shared.
                    val fmt = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US
                    )
                    val parsedDate = try {
                        fmt.parse(sanitized)
                    } catch (_: Exception) {
                        null
                    }
                    // Three outcomes follow. A future instant is sent as the sanitized string. An
                    // unparseable value is only logged and kept in MMKV. A past or current instant
                    // is deleted from MMKV so it is not tried again.
                    if (parsedDate != null && parsedDate.after(Date())) {
                        requestJsonObject.put("future_timestamp", sanitized)
                    } else if (parsedDate == null) {
                        Timber.tag("PREFETCH").d("PREFETCHLOGIC invalid future_timestamp format: $sanitized")
                    } else {
                        // Expired, clear
                        mmkvInstance.removeValueForKey("future_timestamp")
                    }
                }
            } catch (_: Exception) {
                Timber.tag("PREFETCH").d("PREFETCHLOGIC error reading future_timestamp")
            }

            // Optimal layout based on deeplink (from SharedPreferences)
            val pendingUrl = try {
                sharedPreferencesInstance.getString("pendingUrl", "") ?: ""
            } catch (_: Exception) {
                ""
            }
            // Only non-blank URLs are examined; empty or whitespace-only values skip the layout
            // check.
            if (pendingUrl.isNotEmpty() && !pendingUrl.isBlank()) {
                val isValidUri = try {
                    val u = Uri.parse(pendingUrl)
                    val schemeValid = !u.scheme.isNullOrBlank()
                    // A scheme is always required. A host is required unless the URL starts with
                    // the app's custom scheme prefix, which is accepted without one.
                    val hostValid =
                        !u.host.isNullOrBlank() || pendingUrl.startsWith("zepto://", ignoreCase = true)
                    schemeValid && hostValid
                } catch (_: Exception) {
                    false
                }

                if (isValidUri) {
                    val lower = pendingUrl.lowercase()
                    // show_optimal_layout is set only for a valid link whose lowercased text
                    // contains neither "home" nor "marketplace". For example, a link to a product
                    // page sets it, while one containing "Home" does not.
                    if (pendingUrl.isNotBlank() && !(lower.contains("home") || lower.contains("marketplace"))) {
                        requestJsonObject.put("show_optimal_layout", true)
                    } else if (pendingUrl.isBlank()) {
                        requestJsonObject.put("show_optimal_layout", true)
                    }
                }
            }

            // Clear pendingUrl after consuming it
            val editor = sharedPreferencesInstance.edit()
            editor.remove("pendingUrl")
            editor.apply()

            requestJsonObject
        } catch (e: Exception) {
            Timber.tag("PREFETCH").e(e, "PREFETCHLOGIC Error building request body")
            null
        }
    }

    /**
     * Reads the last saved toggle state from the EVALUATED state in MMKV (toggleWidgetStateData → TOGGLE_WIDGET_STATE_1 → evaluatedState).
     * If not found, returns a randomly generated 0 or 1.
     */
    fun getToggleState(mmkv: MMKV): Int {
        // The random value is drawn on every call, even when a stored state ends up being
        // returned.
        val randomState = Random.nextInt(0, 2)
        Timber.tag("PREFETCH").d("Toggle:: generated random state: $randomState")
        try {
            val widgetStateStr = mmkv.decodeString("toggleWidgetStateData", null)
            if (!widgetStateStr.isNullOrEmpty()) {
                val root = JSONObject(widgetStateStr)
                val w1 = root.optJSONObject("TOGGLE_WIDGET_STATE_1")
                if (w1 != null) {
                    // Use 'evaluatedState'
                    val evaluated = w1.optInt("evaluatedState", -2)
                    if (evaluated != -2) {
                        Timber.tag("PREFETCH").d("Toggle:: evaluated state from mmkv: $evaluated")
                        return evaluated
                    }
                }
            }
        } catch (_: Exception) {
            // Swallow and return fallback
        }
        // Example: with no toggleWidgetStateData key, the call returns 0 or 1 with equal chance,
        // and buildRequestBody sends that value as toggle_state.
        return randomState
    }
}

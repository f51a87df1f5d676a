/*
 * Gson-mapped OneTap reply holding optional merchant user info and a token. toJsonObject turns the
 * user info back into JSON and wraps it under a "data" key.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import com.prirador.v2.android.sdk.utils.Utility

import java.lang.reflect.Type

import org.json.JSONObject

public class OneTap internal constructor(
    @SerializedName("merchantUserInfo")
    public val merchantUserInfo: MerchantUserInfo?,
    @SerializedName("token")
    public val token: String,
) {
    /**
     * With no merchantUserInfo, infoJson is null and org.json's put drops the key, so the result
     * is {}.
     */
    internal fun toJsonObject(): JSONObject {
        val merchantUserInfo = merchantUserInfo
        val infoJson = merchantUserInfo?.let {
            // type token keeps the full type for Gson serialization
            val type: Type = object : TypeToken<MerchantUserInfo>() {}.type
            JSONObject(Utility.gson.toJson(it, type))
        }
        return JSONObject().apply {
            put("data", infoJson)
        }
    }
}

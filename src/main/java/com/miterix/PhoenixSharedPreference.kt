/*
 * Stores strings in the phoenix_preferences file through Phoenix.context, so Phoenix.context must
 * be set before any write.
 */
package com.miterix

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class PhoenixSharedPreference {
    companion object {
        fun getSharedPreference(context: Context): SharedPreferences =
            context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE)

        fun putString(key: String, value: String?) {
            // commit writes synchronously on the calling thread, and a null value removes the key.
            getSharedPreference(Phoenix.context).edit().putString(key, value).commit()
        }

        fun save(key: String, data: JSONObject?) {
            putString(key, data?.toString())
        }
    }
}

/*
 * Writes string values into a private SharedPreferences file; apply() saves asynchronously and
 * reports no result.
 */
package com.prirador.v2.android.sdk.utils

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

class PriradorSecurePreferencesHelper(context : Activity) {
    private val preferences: SharedPreferences = context.getSharedPreferences("prirador_longclaw_plain_storage", MODE_PRIVATE)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}

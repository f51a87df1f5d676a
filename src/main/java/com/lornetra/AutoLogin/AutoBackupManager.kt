/*
 * Saves, reads, removes and wipes string values in one Preferences DataStore file, using
 * caller-supplied strings as keys. Every method is a suspend call that does one edit or read
 * through the Context.dataStore property and catches every Throwable, so failed writes go
 * unnoticed and failed reads return null.
 */
package com.lornetra.AutoLogin

import android.content.Context

import androidx.annotation.Keep
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Keep
object AutoBackupManager {

    /**
     * This name selects the on-disk store, so renaming it would leave previously saved values
     * unreachable.
     */
    private const val DATASTORE_NAME = "secure_prefs"

    // A corrupted store is replaced with empty preferences
    private val Context.dataStore by preferencesDataStore(
        name = DATASTORE_NAME,
        corruptionHandler = ReplaceFileCorruptionHandler<Preferences> { emptyPreferences() }
    )

    @Keep
    suspend fun save(context: Context, key: String, value: String) {
        try {
            val datastoreKey = stringPreferencesKey(key)
            context.dataStore.edit { prefs ->
                prefs[datastoreKey] = value
            }
        } catch (_: Throwable) { /* ignore */ }
    }

    @Keep
    suspend fun get(context: Context, key: String): String? = try {
        val datastoreKey = stringPreferencesKey(key)
        // first() takes one current snapshot instead of observing changes; the result is null when
        // the key was never saved.
        context.dataStore.data
            .map { prefs -> prefs[datastoreKey] }
            .first()
    } catch (_: Throwable) {
        null
    }

    @Keep
    suspend fun remove(context: Context, key: String) {
        try {
            val datastoreKey = stringPreferencesKey(key)
            // Removing a key that is absent leaves the store unchanged.
            context.dataStore.edit { prefs ->
                prefs.remove(datastoreKey)
            }
        } catch (_: Throwable) { /* ignore */ }
    }

    @Keep
    suspend fun clear(context: Context) {
        try {
            // This drops every key in the store, whoever saved it.
            context.dataStore.edit { prefs ->
                prefs.clear()
            }
        } catch (_: Throwable) { /* ignore */ }
    }
}

/*
 * Exposes shared key/value reads and writes to React Native, with SharedCredentialManager as a
 * cache over AutoBackupManager. Reads try the cache first, then the backup store, copying a backup
 * hit into the cache. Writes go to the backup store first, then the cache. Both block the calling
 * thread with runBlocking and swallow exceptions.
 */
package com.lornetra.AutoLogin

import androidx.annotation.Keep
import com.facebook.react.bridge.ReactApplicationContext
import com.lornetra.NativeCredentialsManagerSpec
import kotlinx.coroutines.runBlocking

class CredentialManagerModule(reactContext: ReactApplicationContext) :
    NativeCredentialsManagerSpec(reactContext) {
  override fun getName(): String {
    return NAME
  }

  @Keep
  override fun getShared(key: String): String? {
    return try {
      runBlocking {
        // First check the shared cache
        var value: String? = SharedCredentialManager.getCached(reactApplicationContext, key)
        // An empty cached string counts as a miss.
        if (value != null && value.isNotEmpty()) {
          return@runBlocking value
        }

        // Fall back to the auto-backup store
        value = AutoBackupManager.get(reactApplicationContext, key)
        // A missing or empty value returns null without touching the cache.
        if (value == null || value.isEmpty()) {
          return@runBlocking null
        }
        // Caching the hit lets the next read return from the cache.
        SharedCredentialManager.cache(reactApplicationContext, key, value)

        return@runBlocking value
      }
    } catch (e: Exception) {
      // Any failure looks to the caller the same as a missing key.
      null
    }
  }

  @Keep
  override fun saveShared(key: String, value: String) {
    try {
      runBlocking {
        // Save to the auto-backup store
        AutoBackupManager.save(reactApplicationContext, key, value)
        // Update the shared cache
        SharedCredentialManager.cache(reactApplicationContext, key, value)
      }
    } catch (e: Exception) {
      // Error saving shared data
    }
  }

  companion object {
    const val NAME: String = "NativeCredentialsManager"
  }
}

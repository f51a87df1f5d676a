/*
 * Carries the userTokens value from AutoBackupManager through Android key/value backup and
 * restore. onBackup reads the value, wraps it in a JSON object under one entity key, writes that
 * entity and the same bytes to the new state file, and builds an event whose token data has access
 * and refresh tokens stripped by sanitizeTokens. onRestore scans the entities for that key, parses
 * the JSON and saves userTokens back through AutoBackupManager. Both methods report failures to
 * Sentry instead of throwing them.
 */
package com.lornetra.AutoLogin

import android.app.backup.BackupAgent
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.os.ParcelFileDescriptor
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lornetra.modules.base.ContextProvider
import io.sentry.Sentry
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

@Keep
class AutoLoginBackupAgent : BackupAgent() {
  companion object {
    private const val BACKUP_METHOD = "backup_method"
    private const val CREDENTIALS_KEY = "autologin_credentials"
    private const val DATA = "data"
    private const val USER_TOKENS = "userTokens"
  }

  @Keep
  override fun onBackup(
      oldState: ParcelFileDescriptor?,
      data: BackupDataOutput?,
      newState: ParcelFileDescriptor?
  ) {
    try {
      runBlocking {
        val json = JSONObject()
        // Sets the agent as the shared app context before AutoBackupManager is called.
        ContextProvider.getInstance().appContext = this@AutoLoginBackupAgent

        // Backup user tokens
        val userTokens = AutoBackupManager.get(this@AutoLoginBackupAgent, USER_TOKENS)
        // With no stored tokens the object stays empty, so the entity written is "{}" (2 bytes).
        if (userTokens != null) {
          json.put(USER_TOKENS, userTokens)
        }

        // Write data
        val jsonString = json.toString()
        val bytes = jsonString.toByteArray()
        // The header's size must equal the byte count written next, so both use bytes.size.
        data?.writeEntityHeader(CREDENTIALS_KEY, bytes.size)
        data?.writeEntityData(bytes, bytes.size)

        // Write state
        newState?.let { FileOutputStream(it.fileDescriptor).use { fos -> fos.write(bytes) } }

        // Build the event with sanitized token data
        Event(
            eventData =
                mapOf(
                        Pair(BACKUP_METHOD, "onBackup"),
                        Pair(DATA, sanitizeTokens(userTokens ?: "")),
                    )
                    .filterValues { it != null }
        )
      }
    } catch (e: Throwable) {
      // Throwable rather than Exception, so errors also end here instead of leaving the backup
      // callback.
      Sentry.captureException(e)
    }
  }

  @Keep
  override fun onRestore(
      data: BackupDataInput?,
      appVersionCode: Int,
      newState: ParcelFileDescriptor?
  ) {
    try {
      // Walks every entity; any key other than CREDENTIALS_KEY is passed over.
      while (data != null && data.readNextHeader()) {
        if (data.key == CREDENTIALS_KEY) {
          val dataSize = data.dataSize
          val buffer = ByteArray(dataSize)
          data.readEntityData(buffer, 0, dataSize)

          // Kotlin's String(ByteArray) decodes as UTF-8, matching toByteArray in onBackup.
          val jsonString = String(buffer)
          val json = JSONObject(jsonString)
          runBlocking {
            // Restore user tokens
            if (json.has(USER_TOKENS)) {
              // userTokens was put as a string in onBackup, so getString returns it as stored.
              AutoBackupManager.save(this@AutoLoginBackupAgent, USER_TOKENS, json.getString(USER_TOKENS))
            }
          }
        }
      }
    } catch (e: Exception) {
      Sentry.captureException(e)
    }
  }

  /**
   * Sanitizes a token string by removing sensitive information
   *
   * @param jsonString The token string to sanitize
   * @return The sanitized token string
   */
  fun sanitizeTokens(jsonString: String): String {
    // Example: [{"id":1,"accessToken":"a"}] becomes [{"id":1}]. Input that is not an array of
    // objects, including "", throws and is returned unchanged.
    return try {
      val usersArray = org.json.JSONArray(jsonString)
      for (i in 0 until usersArray.length()) {
        val userObj = usersArray.getJSONObject(i)
        userObj.remove("accessToken")
        userObj.remove("refreshToken")
      }
      usersArray.toString()
    } catch (e: Exception) {
      jsonString
    }
  }

  /**
   * Gson field names fix the keys, and eventType defaults to EVENT_TYPE.
   */
  data class Event(
      @SerializedName("eventType") private val eventType: String = EVENT_TYPE,
      @SerializedName("eventData") private val eventData: Map<String, Any>,
  )
}

private const val EVENT_TYPE = "android_auto_backup_flow"

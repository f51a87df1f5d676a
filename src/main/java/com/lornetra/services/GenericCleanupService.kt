/*
 * Sends one network call per cleanup action and counts the answers; the service stops itself with
 * this start's id when the count reaches zero. The extras are flattened into a map, and every
 * action receives the same map and the same access token.
 */
package com.lornetra.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lornetra.AppServiceStarter.cleanup.CleanupActionRegistry
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Runs every registered cleanup action with the intent's extras, then stops itself once all
 * requests have answered. Actions that can't build a request are skipped.
 */
class GenericCleanupService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // With no intent or no extras, this gives an empty map rather than failing.
    val extras = intent?.extras?.let { bundle -> bundle.keySet().associateWith { bundle.get(it) } } ?: emptyMap()
    val accessToken = OrderCleanupService.accessToken(this)
    // An action that throws is logged and dropped just like one that returns null, so one failing
    // action does not block the rest.
    val calls = CleanupActionRegistry.actions.mapNotNull { (key, action) ->
      try {
        action.perform(this, accessToken, extras)
      } catch (e: Exception) {
        Timber.tag(TAG).e(e, "Cleanup action $key failed")
        null
      }
    }
    if (calls.isEmpty()) {
      stopSelf(startId)
      return START_NOT_STICKY
    }
    // For example, three calls start pending at 3; the third answer, success or failure, brings it
    // to 0 and stops the service.
    var pending = calls.size
    val callback = object : Callback<Any?> {
      override fun onResponse(call: Call<Any?>, response: Response<Any?>) = done()
      override fun onFailure(call: Call<Any?>, t: Throwable) {
        Timber.tag(TAG).e(t, "Cleanup request failed")
        done()
      }

      private fun done() {
        if (--pending == 0) stopSelf(startId)
      }
    }
    @Suppress("UNCHECKED_CAST")
    calls.forEach { (it as Call<Any?>).enqueue(callback) }
    return START_NOT_STICKY
  }

  companion object {
    private const val TAG = "GenericCleanupService"
  }
}

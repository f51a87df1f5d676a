package com.lornetra.AppServiceStarter.cleanup

import android.content.Context
import retrofit2.Call

/**
 * Cleanup work that is registered in [CleanupActionRegistry].
 */
interface CleanupAction {
  /**
   * Builds the request for this action, or returns null when it can't be made.
   */
  fun perform(
    context: Context,
    accessToken: String,
    extras: Map<String, Any?>
  ): Call<*>?
}

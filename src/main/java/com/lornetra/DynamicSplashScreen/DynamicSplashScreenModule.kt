/*
 * Exposes the splash screen to JavaScript. It reports the active campaign id and hides the splash
 * on the UI thread, using the shared DynamicSplashScreen state.
 */
package com.lornetra.DynamicSplashScreen

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.lornetra.NativeDynamicSplashScreenSpec

@ReactModule(name = DynamicSplashScreenModule.NAME)
class DynamicSplashScreenModule(reactContext: ReactApplicationContext) :
  NativeDynamicSplashScreenSpec(reactContext) {

  override fun getName() = NAME

  override fun getActiveCampaignName(promise: Promise) {
    try {
      promise.resolve(DynamicSplashScreen.campaignId)
    } catch (e: Exception) {
      promise.resolve("")
    }
  }

  override fun hide() {
    // When React has no current activity, the one held in DynamicSplashScreen is used; without
    // that reference the call returns.
    var activity = currentActivity
    if (activity == null) {
      val activityRef = DynamicSplashScreen.activityRef ?: return
      activity = activityRef.get() as Activity?
    }
    if (activity == null || !DynamicSplashScreen.isActivityUsable(activity)) return
    // The flag is set before the check is posted, so the hide request is already recorded when the
    // check runs on the UI thread.
    DynamicSplashScreen.hideWhenReady = true
    activity.runOnUiThread(DismissIfDelayElapsed(activity))
  }

  override fun getIsAnimationFinished(promise: Promise) {
    promise.resolve("")
  }

  companion object {
    const val NAME = "NativeDynamicSplashScreen"
  }
}

/*
 * Runs an Android circular reveal on the current activity's window decor view for JavaScript,
 * after mapping the JavaScript coordinates to pixels. The promise rejects with NO_ACTIVITY or
 * REVEAL_ERROR when the reveal cannot run.
 */
package com.lornetra.circularreveal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewAnimationUtils
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.lornetra.NativeCircularRevealSpec

class CircularRevealModule(reactContext: ReactApplicationContext) :
  NativeCircularRevealSpec(reactContext) {

  /**
   * Reveals the current screen in a circle around (x, y) whose radius runs from startRadius to
   * endRadius. Positions and radii are given in a width x height frame (JavaScript's window size)
   * and scaled to the screen. Completion both calls onComplete and resolves the promise.
   */
  override fun runReveal(
    x: Double,
    y: Double,
    startRadius: Double,
    endRadius: Double,
    width: Double,
    height: Double,
    duration: Double,
    onComplete: Callback,
    promise: Promise
  ) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No current activity to reveal")
      return
    }
    // createCircularReveal and the view size reads run on the UI thread.
    UiThreadUtil.runOnUiThread {
      try {
        val view = activity.window.decorView
        // With a width of 360 and a 1080 px view, scaleX is 3.0, so x = 100 becomes 300; a width
        // of 0 or less keeps a scale of 1.
        val scaleX = if (width > 0) view.width / width else 1.0
        val scaleY = if (height > 0) view.height / height else 1.0
        // Both radii are scaled by scaleX only, so when the two axes scale differently the circle
        // is sized in horizontal units.
        ViewAnimationUtils.createCircularReveal(
          view,
          (x * scaleX).toInt(),
          (y * scaleY).toInt(),
          (startRadius * scaleX).toFloat(),
          (endRadius * scaleX).toFloat()
        ).apply {
          this.duration = duration.toLong()
          addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              onComplete.invoke()
              promise.resolve(null)
            }
          })
          start()
        }
      } catch (e: Exception) {
        // A failure here rejects the promise without calling onComplete.
        promise.reject("REVEAL_ERROR", e)
      }
    }
  }
}

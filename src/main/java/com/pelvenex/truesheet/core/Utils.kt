/*
 * Holds helpers for promises and sizing. resolveOrReject turns a closure's result, or the error it
 * throws, into a Promise outcome. The dp conversions go through PixelUtil. getScreenHeight reads
 * the display metrics and adjusts them by the status-bar and navigation-bar dimension resources,
 * which it reads through getDimensionOrZero.
 */
package com.pelvenex.truesheet.core

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.PixelUtil

object Utils {
  fun resolveOrReject(promise: Promise, closure: () -> Any?) {
    try {
      // Any Throwable from the closure rejects the promise with code "Error", the error's message
      // and its cause, not the error itself.
      promise.resolve(closure())
    } catch (error: Throwable) {
      error.printStackTrace()
      promise.reject("Error", error.message, error.cause)
    }
  }

  fun dpToPx(dp: Float): Float {
    return PixelUtil.toPixelFromDIP(dp)
  }

  fun dpToPxDouble(dp: Double): Float {
    return PixelUtil.toPixelFromDIP(dp.toFloat())
  }

  fun getDimensionOrZero(context: ReactContext, key: String): Int {
    val resourceId = context.resources.getIdentifier(key, "dimen", "android")
    val dimension = context.resources.getDimensionPixelSize(resourceId)
    // Negative or zero dimensions are reported as 0.
    if (dimension > 0) {
      return dimension
    }
    return 0
  }

  fun getScreenHeight(context: ReactContext, fullScreen: Boolean): Int {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = DisplayMetrics()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // If the context has no display, the metrics keep their default height of zero.
      context.display?.getRealMetrics(metrics)
    } else {
      @Suppress("DEPRECATION")
      windowManager.defaultDisplay.getMetrics(metrics)
    }

    // Start with the full screen height
    var screenHeight = metrics.heightPixels

    // Status bar height
    val statusBarHeight = getDimensionOrZero(context, "status_bar_height")

    // Check if navigation bar should be accounted for - try modern API first, fallback to legacy
    val hasNavigationBar = when {
      // On API 30 and later, the navigation bar counts only if the current window insets report it
      // as visible.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
        // Use WindowInsets API for Android 11+
        val windowMetrics = context.getSystemService<WindowManager?>(WindowManager::class.java)?.currentWindowMetrics
        val insets = windowMetrics?.windowInsets
        val isVisible = insets?.isVisible(WindowInsets.Type.navigationBars()) ?: false
        isVisible
      }

      else -> {
        // Legacy fallback for older Android versions
        @Suppress("DEPRECATION")
        val identifier = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // On older APIs, the navigation bar counts whenever the dimension resource exists, whether
        // or not a bar is shown.
        identifier > 0
      }
    }

    val navigationBarHeight = if (hasNavigationBar) {
      getDimensionOrZero(context, "navigation_bar_height")
    } else {
      0
    }

    if (fullScreen) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Example with heightPixels 2000, status bar 60 and navigation bar 120: fullScreen gives
        // 2000 on API 30+ and 2120 on older APIs, and non-fullScreen gives 2000 - 180 = 1820.
        screenHeight = metrics.heightPixels
      } else {
        screenHeight += navigationBarHeight
      }
    } else {
      screenHeight -= statusBarHeight + navigationBarHeight
    }

    return screenHeight
  }
}

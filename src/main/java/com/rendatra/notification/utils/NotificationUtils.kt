/*
 * Resolves a hex colour for notification text, falling back to a colour chosen from the current
 * night mode.
 */
package com.rendatra.notification.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

object NotificationUtils {
    /**
     * A blank or invalid colour gives the theme's text colour: white in dark mode, black otherwise.
     */
    fun parseColor(context: Context, hexColor: String): Int = try {
        Color.parseColor(hexColor)
    } catch (e: Exception) {
        // Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as dark; undefined
        // or no counts as light.
        val isDarkTheme = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        if (isDarkTheme) Color.WHITE else Color.BLACK
    }
}

/*
 * Holds Custom Tab colors as strings and converts them into CustomTabColorSchemeParams. Each color
 * goes through Color.parseColor, and any color that fails to parse is skipped.
 */
package com.prirador.loginpage.model

import android.graphics.Color
import androidx.browser.customtabs.CustomTabColorSchemeParams

data class CustomTabParam(
    val toolbarColor: String = "",
    val secondaryToolbarColor: String = "",
    val navigationBarColor: String = "",
    val navigationBarDividerColor: String = "",
    val backgroundColor: String? = null
)

internal fun CustomTabParam.toColorSchemeParams(): CustomTabColorSchemeParams {
    val builder = CustomTabColorSchemeParams.Builder()

    parseColorOrNull(this.toolbarColor)?.let { builder.setToolbarColor(it) }
    parseColorOrNull(this.secondaryToolbarColor)?.let { builder.setSecondaryToolbarColor(it) }
    parseColorOrNull(this.navigationBarColor)?.let { builder.setNavigationBarColor(it) }
    parseColorOrNull(this.navigationBarDividerColor)?.let { builder.setNavigationBarDividerColor(it) }

    return builder.build()
}

/**
 * Catching every exception means a value Color.parseColor rejects, such as an unknown name, leaves
 * that color unset instead of crashing; "#FF0000" parses to opaque red.
 */
private fun parseColorOrNull(colorString: String?): Int? =
    try {
        Color.parseColor(colorString)
    } catch (e: Exception) {
        null
    }

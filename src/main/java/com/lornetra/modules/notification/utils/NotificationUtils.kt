/*
 * Derives theme-aware colours, deep-merges Gson JSON trees, and picks the collapsed image layout
 * for notifications from stored experiment data. All methods are stateless companion functions, so
 * call order does not matter. The colour and layout methods catch failures and fall back to a
 * default: white at night or black by day, and the normal layout.
 */
package com.lornetra.modules.notification.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lornetra.R
import com.lornetra.Utils
import com.lornetra.modules.helper.StorageHelper
import com.lornetra.modules.notification.constants.NotificationLayoutMode

class NotificationUtils {

    companion object {
        /**
         * Night mode is read from the uiMode night bits. A blank string, or one that
         * Color.parseColor rejects, returns the plain white or black fallback instead of an
         * adjusted colour.
         */
        fun getAdjustedHexColor(context: Context, hexColor: String): Int {
            val fallbackColor = Color.BLACK

            return try {
                if (hexColor.isBlank()) {
                    // No hex provided, default based on theme
                    val isDarkTheme = (context.resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    return if (isDarkTheme) Color.WHITE else fallbackColor
                }

                val baseColor = Color.parseColor(hexColor)

                // Convert to HSL
                val hsl = FloatArray(3)
                ColorUtils.RGBToHSL(
                    Color.red(baseColor),
                    Color.green(baseColor),
                    Color.blue(baseColor),
                    hsl
                )

                // Lighten in dark mode, darken otherwise
                val isDarkTheme = (context.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

                // Only lightness changes, and it is clamped to 0..1, so hue and saturation are
                // kept. For #336699 the lightness is 0.4, which becomes 0.7 at night and 0.2 by
                // day.
                hsl[2] = if (isDarkTheme) {
                    (hsl[2] + 0.3f).coerceAtMost(1.0f)
                } else {
                    (hsl[2] - 0.2f).coerceAtLeast(0.0f)
                }

                return ColorUtils.HSLToColor(hsl)

            } catch (e: Exception) {
                // Invalid color, fallback based on theme
                val isDarkTheme = (context.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                return if (isDarkTheme) Color.WHITE else fallbackColor
            }
        }

        /**
         * Mutates original and returns it. Keys only in original stay. Keys only in update are
         * added. When both values are objects the merge recurses; otherwise update wins, so arrays
         * and primitives are replaced whole. For {"a":{"x":1,"y":2}} merged with {"a":{"y":3}},
         * the result is {"a":{"x":1,"y":3}}.
         */
        fun mergeJsonObjects(original: JsonObject, update: JsonObject): JsonObject {
            update.entrySet().forEach { (key, newValue) ->
                if (original.has(key)) {
                    val oldValue = original.get(key)

                    if (oldValue is JsonObject && newValue is JsonObject) {
                        // Recursively merge if both are JsonObjects
                        val mergedSubObject = mergeJsonObjects(oldValue.asJsonObject, newValue.asJsonObject)
                        original.add(key, mergedSubObject)
                    } else {
                        // Overwrite otherwise
                        original.add(key, newValue)
                    }
                } else {
                    // Add new field
                    original.add(key, newValue)
                }
            }
            return original
        }

        fun getCollapsedImageLayout(context: Context): Int {
            val defaultLayoutMode = try {
                StorageHelper.getInstance()
                val experimentDataRaw = StorageHelper.getStoredValue("experimentData")
                // A value that cannot be parsed as a JSON object gives an empty map, so the lookup
                // below falls through to the normal mode.
                val experimentData = try {
                    Utils.getGson().fromJson(
                        experimentDataRaw,
                        object : TypeToken<Map<String, Any>>() {}.type
                    ) as? Map<String, Any?>
                } catch (e: Exception) {
                    emptyMap()
                }

                val rawLayout = experimentData?.get("notification_layout")
                val parsedLayout = rawLayout?.let {
                    // A non-string value is serialized back to JSON and read again as a String.
                    // Values Gson cannot read as a string throw, and the outer catch then picks
                    // the normal mode.
                    when (it) {
                        is String -> it
                        else -> Utils.getGson().fromJson<String>(
                            Utils.getGson().toJson(it),
                            object : TypeToken<String>() {}.type
                        )
                    }
                }
                parsedLayout ?: NotificationLayoutMode.NORMAL.value
            } catch (e: Exception) {
                NotificationLayoutMode.NORMAL.value // fallback in case of exception
            }

            // Both enum constants are listed here, so every mode maps to a layout resource.
            return when (NotificationLayoutMode.fromValue(defaultLayoutMode)) {
                NotificationLayoutMode.NORMAL -> R.layout.image_layout_normal
                NotificationLayoutMode.TRUNCATED -> R.layout.image_layout_truncated
            }
        }
    }
}

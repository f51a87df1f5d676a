/*
 * Holds shared View-tree helpers: a result type that pairs an EditText with its test id and center
 * point, and a handle to the platform's WindowManagerGlobal instance, resolved lazily by
 * reflection.
 */
package com.lornetra.ArkonGesture

import android.widget.EditText

/**
 * Shared utilities for View-tree analysis.
 */
internal class ArkonViewHelper {

    // ------------------------------------------------------------------
    // Edit-text detection
    // ------------------------------------------------------------------

    data class EditTextResult(
        val editText: EditText,
        val testId: String?,
        val centerX: Int,
        val centerY: Int
    )

    companion object {

        // Lazily resolved on first access.
        @JvmField
        val windowManagerGlobal: Lazy<Any?> = lazy {
            // If the class or its getInstance method cannot be reached, the lazy value is null
            // instead of an exception.
            runCatching {
                Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            }.getOrNull()
        }
    }
}

/*
 * Inspects a crash and, when it is a CppException whose message matches a known bundle-loading
 * failure, clears the cached Phoenix bundle and manifest; other throwables and null messages
 * return without action.
 */
package com.lornetra.Startup

import com.miterix.Phoenix

object GlobalUncaughtExceptionHandler {

    fun handleCppException(throwable: Throwable) {
        val className = throwable::class.java.name
        val simpleName = throwable::class.java.simpleName

        val isCppException =
            className == "com.facebook.jni.CppException" || simpleName == "CppException"

        if (!isCppException) return

        val message = throwable.message ?: return

        // The checks run in this order and the first match wins; the reason text is only tested
        // against null, so any match triggers the same clearing.
        val reason: String? = when {
            message.contains("bytecode version", ignoreCase = true) -> "bytecode_mismatch"
            message.contains("Buffer is smaller", ignoreCase = true) ||
                    message.contains(
                        "size stated in the file header", ignoreCase = true
                    ) -> "truncated_buffer"

            message.contains(
                "BatchedBridge",
                ignoreCase = true
            ) || message.contains("bundle is packaged correctly", ignoreCase = true) ->
                "batched_bridge_packaging"

            message.contains("Compiling JS failed", ignoreCase = true) ->
                "compiling_js_failed"

            else -> null
        }

        if (reason != null) {
            try {
                Phoenix.clearBundleAndManifest()
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Writes debug-level logs under the tag Phoenix.
 */
package com.miterix

import android.util.Log

class PhoenixLogger {
    companion object {
        fun log(message: String) {
            Log.d("Phoenix", message)
        }
    }
}

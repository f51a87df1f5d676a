/*
 * Sends debug messages to Logcat at debug level; JvmStatic lets Java call d without INSTANCE.
 */
package `in`.dortarix.hyper.core

import android.util.Log

object DortarixLogger {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}

// Stand-in: MoEngage core's logger, over android.util.Log (level 1 error, 2 warning, 3 info, others debug).
package com.moengage.core.internal.logger

import android.util.Log

class Logger(private val tag: String) {

    fun log(logLevel: Int = 5, throwable: Throwable? = null, message: () -> String) {
        when (logLevel) {
            1 -> Log.e(tag, message(), throwable)
            2 -> Log.w(tag, message(), throwable)
            3 -> Log.i(tag, message(), throwable)
            else -> Log.d(tag, message(), throwable)
        }
    }

    companion object {
        private val default = Logger("MoEngage")

        fun print(logLevel: Int = 5, throwable: Throwable? = null, message: () -> String) =
            default.log(logLevel, throwable, message)
    }
}

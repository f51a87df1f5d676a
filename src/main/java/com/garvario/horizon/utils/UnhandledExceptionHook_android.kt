/*
 * Installs a default uncaught-exception handler that just calls onCrash, ignoring thread and
 * exception.
 */
package com.garvario.horizon.utils

fun setUEHandler(onCrash: () -> Unit) {
    Thread.setDefaultUncaughtExceptionHandler { _, _ ->
        onCrash()
    }
}

/*
 * Process-wide holder of nullable coroutine scopes that callers assign; launching or cancelling
 * does nothing while the chosen scope is still null.
 */
package com.lornetra.Startup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object AppCoroutineManager {
    var appScope : CoroutineScope? = null
    var syncScope : CoroutineScope? = null
    var locationScope : CoroutineScope? = null
    var initialized = false
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        appScope?.launch(block = block) 
    }

    fun cancelScope(scope: CoroutineScope?) {
        scope?.cancel()
    }
}

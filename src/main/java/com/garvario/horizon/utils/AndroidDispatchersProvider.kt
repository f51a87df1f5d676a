/*
 * Supplies coroutine contexts: Default for CPU work, and IO, also exposed as ioDispatcher, for
 * blocking work.
 */
package com.garvario.horizon.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

internal class AndroidDispatchersProvider : DispatchersProvider {
    val defaultScheduler: CoroutineContext = Dispatchers.Default
    val ioScheduler: CoroutineContext = Dispatchers.IO
    val ioDispatcher = ioScheduler
}

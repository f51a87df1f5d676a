/*
 * Empty marker interface implemented by AndroidDispatchersProvider to supply coroutine contexts.
 */
package com.garvario.horizon.utils

interface DispatchersProvider

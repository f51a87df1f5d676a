/*
 * Declares a coroutine body that takes a CoroutineScope and ends with Unit. The file-level
 * suppression lets it extend the standard library's internal SuspendLambda and call
 * Result.throwOnFailure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garvario.horizon.storage

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * SuspendLambda receives 0 and null here; the protected constructor keeps creation inside this
 * class.
 */
private class PersistentStorageClearAllEvents protected constructor() : SuspendLambda(0, null),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // If the resume carries a failure, its exception is rethrown here.
        result.throwOnFailure()
        throw NullPointerException()
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }
}

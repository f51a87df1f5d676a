/*
 * Declares a coroutine body that completes with Unit. Its invoke passes the scope and continuation
 * to create, then starts what create returns by calling invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garvario.horizon.storage

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class PersistentStorageSafeWrite3 protected constructor() : SuspendLambda(0, null),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // The cast requires create to return a PersistentStorageSafeWrite3. Result.success(Unit)
        // serves as the first resume value, and invoke returns whatever invokeSuspend returns.
        return (create(coroutineScope, continuation) as PersistentStorageSafeWrite3).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The exception is rethrown here when the resume value is a failure.
        result.throwOnFailure()
        throw NullPointerException()
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }
}

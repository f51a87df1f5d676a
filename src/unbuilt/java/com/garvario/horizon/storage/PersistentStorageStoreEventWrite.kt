/*
 * Declares a coroutine body that takes a CoroutineScope and completes with Unit. The file-level
 * suppression lets it extend the internal SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garvario.horizon.storage

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * The Any? return type lets invoke give either a value or the suspension marker.
 */
class PersistentStorageStoreEventWrite protected constructor() : SuspendLambda(0, null),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failure passed in on resume is rethrown here, before the body continues.
        result.throwOnFailure()
        throw NullPointerException()
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }
}

/*
 * Base for flow operators that wrap an upstream flow d and run their collection logic h either
 * directly or through a channel. When capacity is the optional-channel marker, b tries to avoid a
 * channel. If merging the operator's context changes nothing, h runs in place. If the dispatcher
 * stays the same, h runs in the merged context without a channel. In every other case, and when
 * producing into a scope, values go through a SendingCollector.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.b_2
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.ThreadContextKt

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    abstract suspend fun h(collector: FlowCollector<T>)

    final override suspend fun b(collector: FlowCollector<T>) {
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            // plain plus unless the fold over the flow's context asks for copying its elements
            val newContext = if (!context.fold(false, b_2(1))) {
                collectContext + context
            } else {
                CoroutineContextKt.a(collectContext, context, false)
            }
            if (newContext == collectContext) {
                h(collector)
                return
            }
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                val originalContext = coroutineContext
                // Collectors that already send to a channel or discard values pass through
                // unchanged, and any other collector is wrapped together with the caller's
                // original context.
                val undispatchedCollector = if (collector !is SendingCollector && collector !is NopCollector) {
                    UndispatchedContextCollector(collector, originalContext)
                } else {
                    collector
                }
                ChannelFlowKt.a(newContext, undispatchedCollector, ThreadContextKt.b(newContext), { h(it) })
                return
            }
        }
        // A changed dispatcher, or any capacity other than the optional marker, falls back to
        // ChannelFlow's channel-based collection.
        super.b(collector)
    }

    final override suspend fun d(scope: ProducerScope<T>) {
        h(SendingCollector(scope))
    }

    final override fun toString(): String = "$d -> ${super.toString()}"
}

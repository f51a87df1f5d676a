package com.garvario.horizon.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the pending-event count query to an Int.
 */
class PersistentStorageGetPendingCountFlow(val upstream: Flow<Long>) : Flow<Int> {

    /**
     * Each upstream count is forwarded once, in order, narrowed to Int.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // toInt keeps only the low 32 bits, so counts above Int.MAX_VALUE wrap to negative values.
        upstream.collect { count -> collector.emit(count.toInt()) }
    }
}

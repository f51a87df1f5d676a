package com.garvario.horizon.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the failed-event count query to an Int.
 */
class PersistentStorageGetFailedEventCountFlow(val upstream: Flow<Long>) : Flow<Int> {

    /**
     * Each upstream count is forwarded once, in order, narrowed to Int.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // toInt keeps only the low 32 bits, so a count above Int.MAX_VALUE comes out wrong, e.g.
        // 2147483648 becomes -2147483648.
        upstream.collect { count -> collector.emit(count.toInt()) }
    }
}

package com.garvario.horizon.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether the failed-event count is above zero.
 */
class PersistentStorageHasFailedEventsFlow(val upstream: PersistentStorageGetFailedEventCountFlow) : Flow<Boolean> {

    /**
     * Emits one Boolean per upstream count. Zero gives false, and so does a count that wrapped
     * negative.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { count -> collector.emit(count > 0) }
    }
}

/*
 * Wraps one event and the client's SDK details into a one-time WorkManager request for
 * EventsPublisherWorker, set to run only while a network connection is available.
 */
package com.amazon.apay.instrumentation.publisher

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.impl.WorkManagerImpl
import com.amazon.apay.instrumentation.model.ClientSdkData
import com.amazon.apay.instrumentation.worker.EventsPublisherWorker

internal class EventsPublisher(private val clientSdkData: ClientSdkData) {
    private val workManager = WorkManagerImpl.getInstance(clientSdkData.context)

    /**
     * Returns the built request without enqueuing it, so the caller must submit it for the worker
     * to run.
     */
    fun createEventWorkRequest(event: String) =
        OneTimeWorkRequestBuilder<EventsPublisherWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().apply {
                // build() throws if the serialized data exceeds Data.MAX_DATA_BYTES, so an
                // oversized event fails here.
                putString("event", event)
                putString("clientId", clientSdkData.clientId)
                putString("clientSdkName", clientSdkData.appName)
                putString("clientSdkVersion", clientSdkData.appVersion)
                putString("clientAdditionalMetadata", clientSdkData.appMetadata)
            }.build())
}

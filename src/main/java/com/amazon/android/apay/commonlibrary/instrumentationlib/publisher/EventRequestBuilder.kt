/*
 * Prepares a one-time WorkManager request that runs EventsPublisherWorker only while a network
 * connection is available. The input data carries the event type plus the client id, name, version
 * and metadata from ClientSdkData, under the same keys the worker reads back.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.publisher

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.EventsPublisherWorker
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData

internal class EventRequestBuilder (private val clientSdkData : ClientSdkData){
    val workManager = WorkManagerImpl.getInstance(clientSdkData.context)
    /**
     * Returns the builder rather than a built request, so callers can add further settings before
     * building and enqueueing it.
     */
    fun buildEventRequest(event : String): OneTimeWorkRequest.Builder {
        return OneTimeWorkRequest.Builder(EventsPublisherWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            ).setInputData(
                Data.Builder()
                    .putString("event", event)
                    .putString("clientId", clientSdkData.clientId).putString("clientSdkName", clientSdkData.appName)
                    .putString("clientSdkVersion", clientSdkData.appVersion)
                    .putString("clientAdditionalMetadata", clientSdkData.appMetadata)
                    .build()
            )
    }
}

/*
 * Constructing an instance enqueues a one-time SecurityProviderWorker as unique work under a fixed
 * name with REPLACE, so a still-pending request of that name gives way to the new one. The
 * companion holder hands the constructor to SingletonHolder, so getInstance enqueues once until
 * clear is called.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.SecurityProviderWorker
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import java.util.UUID

class SecurityProviderInitializer(clientSdkData : ClientSdkData) {
    companion object {
        val holder= InstanceHolder()
    }
    val uuid = UUID.randomUUID().toString()
    init {
        WorkManagerImpl.getInstance(clientSdkData.context).enqueueUniqueWork(
            "GooglePlayServicesSecurityProviderWorker",
            ExistingWorkPolicy.REPLACE,OneTimeWorkRequest.Builder(SecurityProviderWorker::class.java).build()
        )
    }

    class InstanceHolder : SingletonHolder<SecurityProviderInitializer, ClientSdkData>(
        ::SecurityProviderInitializer
    )
}

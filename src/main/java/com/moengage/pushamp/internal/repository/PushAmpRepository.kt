/*
 * Allows the remote campaign fetch only when both the remote app switch and the local SDK status
 * are on, and advances the stored sync time after a fetch returns.
 */
package com.moengage.pushamp.internal.repository

import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl

internal class PushAmpRepository(
    private val localRepository: LocalRepositoryImpl,
    private val remoteRepository: RemoteRepositoryImpl,
    private val sdkInstance: SdkInstance
) {

    fun fetchCampaigns(isFromBackground: Boolean): CampaignData {
        if (!sdkInstance.remoteConfig.isAppEnabled || !localRepository.isSdkEnabled()) {
            // Callers must catch this; nothing is fetched and the sync time stays as it was.
            throw NetworkRequestDisabledException()
        }
        val data = remoteRepository.fetchCampaigns(localRepository.getLastSyncTime(), isFromBackground)
        // Stored only after the fetch returns, so a fetch that throws leaves the old time for the
        // next try.
        localRepository.storeLastSyncTime(System.currentTimeMillis())
        return data
    }
}

internal class CampaignData(val campaigns: List<Map<String, Any>>)

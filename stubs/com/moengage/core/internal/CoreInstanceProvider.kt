// Stand-in: MoEngage core's per-instance repository and request identity.
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.BaseRequest
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.repository.CoreRepository
import com.moengage.core.internal.storage.StorageProvider

object CoreInstanceProvider {

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): CoreRepository =
        CoreRepository(StorageProvider.getSharedPreferences(context, sdkInstance))

    fun getBaseRequest(context: Context, sdkInstance: SdkInstance): BaseRequest =
        BaseRequest(sdkInstance.initConfig.appId, getRepositoryForInstance(context, sdkInstance).getDeviceUniqueId())
}

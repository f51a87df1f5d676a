/*
 * Caches one PushAmpController and one PushAmpRepository per SDK instance, keyed by instance ID.
 * Each getter first reads its map without locking. Only on a miss does it take the class-level
 * lock, check the map again and store a new object, so first callers that race end up sharing one
 * object. The repository pairs a local store over the instance's shared preferences with a remote
 * store over an ApiManager.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.pushamp.internal.repository.PushAmpRepository
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.repository.remote.ApiManager
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl

internal object PushAmpInstanceProvider {

    /**
     * Writes to both maps happen only under the class-level lock, but each getter's first read
     * happens outside it.
     */
    val controllers = LinkedHashMap<String, PushAmpController>()
    val repositories = LinkedHashMap<String, PushAmpRepository>()

    fun getController(sdkInstance: SdkInstance): PushAmpController {
        return controllers[sdkInstance.instanceMeta.instanceId] ?: run {
            synchronized(PushAmpInstanceProvider::class.java) {
                (controllers[sdkInstance.instanceMeta.instanceId]
                    ?: PushAmpController(sdkInstance)).also { controller ->
                    controllers[sdkInstance.instanceMeta.instanceId] = controller
                }
            }
        }
    }

    fun getRepository(context: Context, sdkInstance: SdkInstance): PushAmpRepository {
        // The cached repository outlives this call, so it is built from this converted context
        // rather than from the caller's context.
        val contextL = CoreUtils.applicationContext(context)
        return repositories[sdkInstance.instanceMeta.instanceId] ?: run {
            synchronized(PushAmpInstanceProvider::class.java) {
                (repositories[sdkInstance.instanceMeta.instanceId] ?: run {
                    val local = LocalRepositoryImpl(
                        contextL,
                        StorageProvider.getSharedPreferences(contextL, sdkInstance),
                        sdkInstance,
                    )

                    val apiManager = ApiManager(sdkInstance, CoreInstanceProvider.getBaseRequest(contextL, sdkInstance))
                    val remote = RemoteRepositoryImpl(sdkInstance, apiManager)
                    PushAmpRepository(local, remote, sdkInstance)
                }).also { repository ->
                    repositories[sdkInstance.instanceMeta.instanceId] = repository
                }
            }
        }
    }
}

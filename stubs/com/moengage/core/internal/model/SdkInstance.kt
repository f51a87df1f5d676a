// Stand-in: MoEngage core's SDK instance: its id, the app's settings, the remote config and its logger.
package com.moengage.core.internal.model

import com.moengage.core.internal.logger.Logger

class SdkInstance(
    val instanceMeta: InstanceMeta,
    val initConfig: InitConfig,
    val remoteConfig: RemoteConfig
) {
    val logger = Logger("MoEngage_${instanceMeta.instanceId}")
}

class InstanceMeta(val instanceId: String)

/** The app's settings: its app id and the data center's base URL. */
class InitConfig(val appId: String, val baseUrl: String)

class RemoteConfig(
    val isAppEnabled: Boolean,
    val pushConfig: PushConfig,
    val syncConfig: SyncConfig
)

class PushConfig(val isBackgroundSyncEnabled: Boolean)

class SyncConfig(val pushAmpSyncInterval: Long)

class BaseRequest(val appId: String, val uniqueId: String)

/*
 * Each function returns a new lambda that takes an optional payload map, which both handlers
 * ignore. One refetches the config. The other sets the event context before calling checkUpdate,
 * so that check's events carry the silent-push context.
 */
package com.lornetra.modules.notification.silentPush

import com.lornetra.Startup.AppPhoenixManager
import com.lornetra.modules.configservice.ConfigManager
import com.miterix.Phoenix

fun refreshConfigHandler(): (Map<String, Any?>?) -> Unit = {
    ConfigManager.fetchConfig()
}

/**
 * The update check's events are marked as coming from a silent push.
 */
fun checkPhoenixUpdateHandler(): (Map<String, Any?>?) -> Unit = {
    AppPhoenixManager.eventContext = AppPhoenixManager.EventContext(isFromSilentPush = true)
    Phoenix.checkUpdate()
}

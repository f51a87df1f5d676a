/*
 * Routes every incoming push message. Messages whose data carries actionType go to
 * SilentPushRegistry with the whole data map, and all others go to NotificationService.
 */
package com.lornetra.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lornetra.modules.notification.service.NotificationService
import com.lornetra.modules.notification.silentPush.SilentPushPayload
import com.lornetra.modules.notification.silentPush.SilentPushRegistry

class ZMessageListenerService : FirebaseMessagingService() {
    /**
     * A data message naming an actionType is a silent push: it runs its action and shows nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only the key's presence decides, so an empty actionType still counts as silent.
        val actionType = remoteMessage.data["actionType"]
        if (actionType != null) {
            SilentPushRegistry.dispatch(SilentPushPayload(actionType, remoteMessage.data))
        } else {
            NotificationService.handleRemoteMessage(this, remoteMessage)
        }
    }
}

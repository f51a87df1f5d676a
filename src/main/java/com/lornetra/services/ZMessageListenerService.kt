package com.lornetra.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lornetra.modules.notification.service.NotificationService

class ZMessageListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        NotificationService.handleRemoteMessage(this, remoteMessage)
    }
}

/*
 * Receives Firebase Cloud Messaging callbacks. Data messages from the configured sender go to
 * PushMessageHandler, and every new token triggers re-registration.
 */
package com.ixtelin.androidsdk.plugins.push.v2;

import com.ixtelin.androidsdk.core.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if(message.getFrom() != null) {
            Logger.d("onMessageReceived", "Received Message with sender id:" + message.getFrom());
            // Messages from any other sender are dropped silently, and only non-empty data
            // payloads are handled.
            if (message.getFrom().equals(PushPlugin.SENDER_ID)) {
                if (message.getData().size() > 0) {
                    new PushMessageHandler().handleMessage(message, getApplicationContext());
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
            PushMessageHandler.registerToken();
    }

}

// Stand-in: the push plugin's message handler: posts the message's notification, whose tap goes to PushNotificationReceiver.
package com.ixtelin.androidsdk.plugins.push.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushMessageHandler {

    private static final String TAG = "PushMessageHandler";

    public void handleMessage(RemoteMessage message, Context context) {
        Map<String, String> data = message.getData();
        String notificationId = data.get("notification_id");
        int apxNotificationId = notificationId == null ? 0 : notificationId.hashCode();
        Intent intent = new Intent(context, PushNotificationReceiver.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("apx_notification_id", apxNotificationId);
        if (data.get("uri") != null) {
            intent.setData(Uri.parse(data.get("uri")));
        }
        PendingIntent tap = PendingIntent.getBroadcast(context, apxNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "Ixtelin")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(apxNotificationId, notification);
    }

    public static void registerToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> SDKController.getInstance().setPushToken(token));
        } catch (IllegalStateException e) {
            Logger.e(TAG, "Firebase is not initialized", e);
        }
    }
}

// Stand-in: the push plugin's notification channel set-up.
package com.ixtelin.androidsdk.plugins.push.v2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class IxtelinPushAPI {

    public static void createNotificationChannel(Context context, String channelId, String name, String description) {
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
}

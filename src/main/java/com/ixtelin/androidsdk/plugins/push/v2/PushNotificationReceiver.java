/*
 * Handles the broadcast sent when a user opens a push notification. It logs an
 * "apx_notification_opened" event, builds an intent that either views a URI or launches a named
 * activity class, starts that intent if something can resolve it, and cancels the shown
 * notification. The URI branch takes priority over the activity branch. If neither branch yields
 * an intent, nothing is launched or cancelled.
 */
package com.ixtelin.androidsdk.plugins.push.v2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixtelin.androidsdk.core.IxtelinSDK;
import com.ixtelin.androidsdk.core.Attributes;
import com.ixtelin.androidsdk.core.utils.Logger;

public class PushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = PushNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        Intent activityIntent = null;

        // This branch needs both intent data and a "uri" extra, but the URI that gets viewed comes
        // from the extra, not from getData().
        if (extras != null && intent.getData() != null && extras.getString("uri") != null) {

            String uri = extras.getString("uri");

            Attributes params = new Attributes();

            params.putAttribute("notification_id", extras.getString("notification_id"));
            params.putAttribute("apx_notification_name", extras.getString("apx_notification_name"));
            params.putAttribute("redirect_to", uri);
            IxtelinSDK.logAppEvent("apx_notification_opened", params);

            activityIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        } else if(extras != null && extras.size() > 0 &&
                extras.getString("activity") != null &&
                extras.containsKey("notification_id")) {

            String messageId = extras.getString("notification_id");
            String attr_name = extras.getString("apx_action_name");

            // containsKey above passes even when the stored value is null. In that case the event
            // is skipped, but the activity is still launched.
            if(messageId != null) {
                Attributes params = new Attributes();
                params.putAttribute("notification_id", messageId);
                params.putAttribute("apx_notification_name", extras.getString("apx_notification_name"));
                if(attr_name != null && !attr_name.isEmpty()) {
                    params.putAttribute("button", attr_name);
                }
                IxtelinSDK.logAppEvent("apx_notification_opened", params);
            }
            try {
                // The extra must hold a fully qualified class name. If the class cannot be loaded,
                // activityIntent stays null and the final else branch logs the failure.
                activityIntent = new Intent(context, Class.forName(extras.getString("activity")));
                activityIntent.putExtras(extras);

            } catch (ClassNotFoundException exc) {
                Logger.e(TAG, "Class not found to redirect : " + exc.getMessage(), null);
            }

        }

        if (activityIntent != null) {
            activityIntent.putExtra("notification_id", extras.getString("notification_id"));
            activityIntent.putExtra("apx_notification_id", extras.getInt("apx_notification_id", 0));
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // If no activity resolves, the launch is skipped but the notification is still
            // cancelled below.
            if (activityIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(activityIntent);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // A missing "apx_notification_id" defaults to 0, so the cancel then targets
                // notification id 0.
                notificationManager.cancel(extras.getInt("apx_notification_id", 0));
            } else {
                Logger.e(TAG, "Couldn't cancel notification as notification manager was null");
            }

        } else {
            Logger.e(TAG, "Activity Intent is null cannot redirect", null);
        }
    }

}

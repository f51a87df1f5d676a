/*
 * Fits push messaging into the SDK's plugin lifecycle. initialize creates a notification channel
 * and then calls start, which sets up Firebase and registers the push token. stop does nothing.
 */
package com.ixtelin.androidsdk.plugins.push.v2;

import android.content.Context;
import android.util.Pair;

import com.ixtelin.androidsdk.core.datahandler.databases.IxtelinBaseSQLiteWrapper;
import com.ixtelin.androidsdk.core.pluginmanager.IxtelinPlugin;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushPlugin extends IxtelinPlugin {

    private static final String TAG = "PushPlugin";

    /**
     * FCMListenerService compares each incoming message's sender against this value and ignores
     * messages from any other sender.
     */
    public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

    @Override
    public ArrayList<Pair<String, ? extends IxtelinBaseSQLiteWrapper>> getPluginDatabasesFrom(Context context, String applicationId) {
        //Since this plugin does not have any DB. hence return is null
        return null;
    }

    @Override
    public boolean initialize(Context mContext) {
        // On Android 8.0 and later, notifications can only be posted to an existing channel, so
        // the channel is created before start.
        IxtelinPushAPI.createNotificationChannel(mContext, "Ixtelin", "Ixtelin", "Ixtelin");
        Logger.debug(TAG, "Updated PushPlugin version 125 initialized");
        start(mContext);
        return true;
    }

    @Override
    public boolean initialize(Context mContext, JSONObject uiConfig) {
        return initialize(mContext);
    }

    @Override
    public boolean start(Context mContext) {
        try {
            // Any exception from Firebase setup is swallowed, so token registration below runs
            // regardless.
            FirebaseApp.initializeApp(mContext);
        } catch (Exception ignore) {}
        PushMessageHandler.registerToken();
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

}

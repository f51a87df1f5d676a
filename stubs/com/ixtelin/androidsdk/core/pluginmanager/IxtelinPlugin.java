// Stand-in: the Ixtelin core's plugin base class.
package com.ixtelin.androidsdk.core.pluginmanager;

import android.content.Context;
import android.util.Pair;

import com.ixtelin.androidsdk.core.datahandler.databases.IxtelinBaseSQLiteWrapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IxtelinPlugin {

    public abstract boolean initialize(Context context, JSONObject config) throws JSONException;

    public boolean initialize(Context context) {
        try {
            return initialize(context, new JSONObject());
        } catch (JSONException e) {
            return false;
        }
    }

    public abstract boolean start(Context context);

    public abstract boolean stop();

    public abstract ArrayList<Pair<String, ? extends IxtelinBaseSQLiteWrapper>> getPluginDatabasesFrom(Context context, String applicationId);
}

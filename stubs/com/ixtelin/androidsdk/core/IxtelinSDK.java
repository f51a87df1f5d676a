// Stand-in: the Ixtelin core's public calls: start-up, event logging and custom info.
package com.ixtelin.androidsdk.core;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IxtelinSDK {

    public static void init(Context context, String applicationId, JSONObject settings) {
        SDKController.getInstance().init(context, applicationId, settings);
    }

    public static void logAppEvent(String eventName, Attributes attributes) {
        SDKController.getInstance().logAppEvent(null, eventName, attributes);
    }

    public static void logAppEvent(String group, String eventName, Attributes attributes) {
        SDKController.getInstance().logAppEvent(group, eventName, attributes);
    }

    public static void logAppEvent(String group, String eventName, Attributes attributes, boolean aggregate) {
        SDKController.getInstance().logEvent("app_events", group, eventName, attributes, aggregate);
    }

    public static void logClientEvent(String eventName, Attributes attributes) {
        SDKController.getInstance().logEvent("clt_events", null, eventName, attributes, false);
    }

    public static void setSessionCustomInfo(Attributes attributes) {
        merge(SDKController.getInstance().sessionInfo, attributes);
    }

    public static void setUserCustomInfo(Attributes attributes) {
        merge(SDKController.getInstance().userInfo, attributes);
    }

    private static void merge(JSONObject into, Attributes attributes) {
        JSONObject values = attributes.toJSONObject();
        synchronized (into) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    into.put(key, values.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
    }
}

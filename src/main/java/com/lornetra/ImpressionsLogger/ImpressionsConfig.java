/*
 * Holds fixed tuning values for the impressions logger and reads a string map from the JSON
 * headers saved in private shared preferences.
 */
package com.lornetra.ImpressionsLogger;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornetra.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ImpressionsConfig {
    final public static Integer workerIntervalMinutes = 1; //Periodic worker interval in minutes
    final public static Integer defaultTimeoutMillis = 30000;
    final public static Integer maxEventsPerRequest = 4;
    /**
     * enqueueBatch moves a batch to the failed table, rather than queueing it again, once the
     * retry count passed in reaches this value.
     */
    final public static Integer maxRetries = 3;

    /**
     * Returns null when context is null, no headers are stored, the headers fail to parse or have
     * no NativeMap object, or any read fails. Otherwise each NativeMap key maps to its value read
     * as a string.
     */
    public static HashMap<String, String> loadNativeMap(Context context) {

        try {
            JSONObject nativemap = null;
            if(context!=null) {
                SharedPreferences sharedPref = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE);
                String headers = sharedPref.getString("APP_HEADERS", null);

                if(headers!=null) {
                    try {
                        JSONObject json = new JSONObject(headers);
                        nativemap = json.getJSONObject("NativeMap");
                    } catch (Exception je) {
                        Utils.reportException(je);
                    }
                }
            }
            if(nativemap == null) return null;
            HashMap<String, String> map = new HashMap<String, String>();
                Iterator<String> iter = nativemap.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    String val = nativemap.getString(key);
                    map.put(key,val);
                }
           return map;
        } catch (Exception e) {
            Utils.reportException(e);
            return null;
        }
    }
}

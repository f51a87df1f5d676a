/*
 * Runs server-defined logging rules. Configs fetched through ContextEvaluator are parsed into
 * JitLogConfig objects and stored by id in configsById, and each JIT_LOG event whose uuid matches
 * a stored id triggers that config. executeConfig builds one Attributes object from the config's
 * entries, filling it from static values, SharedPreferences or a remote response. logAttributes
 * then sends it to the SDK according to the config's kind. start relies on initialize having set
 * the URL paths first, because both the fetch and the FOREGROUND handler reuse them.
 */
package com.ixtelin.androidsdk.plugins.jitlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ixtelin.androidsdk.core.IxtelinSDK;
import com.ixtelin.androidsdk.core.Attributes;
import com.ixtelin.androidsdk.core.EventListener;
import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.ce.ConfigurationListener;
import com.ixtelin.androidsdk.core.ce.ContextEvaluator;
import com.ixtelin.androidsdk.core.datahandler.databases.IxtelinBaseSQLiteWrapper;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.pluginmanager.IxtelinPlugin;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.ixtelin.androidsdk.core.utils.network.IxtelinNetworkCallback;
import com.ixtelin.androidsdk.core.utils.network.NetworkResponse;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxtelinJITLogPlugin extends IxtelinPlugin implements EventListener {

    private final String tag = IxtelinJITLogPlugin.class.getSimpleName();

    /**
     * Written only by loadConfigs and read by onEvent; nothing in this class removes entries, so
     * an id keeps the first config stored for it.
     */
    private ConcurrentHashMap<String, JitLogConfig> configsById = new ConcurrentHashMap<>();

    private String validateUrlPath, configUrlPath;
    /**
     * Used both in the default config path and in the min_version check of parseConfig.
     */
    private int sdkVersion = 100;

    @Override
    public boolean initialize(Context context, JSONObject config) throws JSONException {
        // check if ce module is present
        try {
            Class.forName("com.ixtelin.androidsdk.core.ce.ContextEvaluator");
        } catch (ClassNotFoundException e) {
            Logger.e(tag, "Couldn't initialize " + tag + ". Did you forget to add `ixtelin-android-sdk-qe` dependency?", null);
            return false;
        }

        SDKController sdkController = SDKController.getInstance();

        validateUrlPath = sdkController.getServicePathFor("v_log_url");
        // An exact base-host value selects a built-in relative path; any other value has the host
        // prefix stripped, leaving only the path.
        validateUrlPath = (validateUrlPath.equals("https://apis.host.example")) ?
                "/v2/sync/<app-id>/configs/validate?platform=android&userId=<user-id>&actionType=jit_log&version=100" :
                validateUrlPath.substring("https://apis.host.example".length());

        configUrlPath = sdkController.getServicePathFor("s_log_url");
        configUrlPath = (configUrlPath.equals("https://apis.host.example")) ?
                "/v2/sync/<app-id>/jit?platform=android&userId=<user-id>&version="+sdkVersion:
                configUrlPath.substring("https://apis.host.example".length());

        // initialize returns whatever start returns, and the shown start always returns true.
        ContextEvaluator.getInstance().initialize(context, configListener, config);
        return start(context);
    }

    @Override
    public void onEvent(BaseIxtelinEvent event) {
        // The event's JSON data must carry a uuid naming a stored config; a missing uuid is
        // swallowed, and an unknown id is ignored.
        if(event.getEventType().equals("JIT_LOG")) {
            try {
                String uuid = event.getJSONData().getString("uuid");
                if(configsById.containsKey(uuid)) {
                    JitLogConfig config = configsById.get(uuid);
                    if (config != null) {
                        executeConfig(config);
                    }
                }
            } catch (JSONException e) {
            }
        } else if (event.getEventType().equals("system_events") && event.getEventName().equals("FOREGROUND")) {
            // The first foreground triggers the deferred fetch, and the listener then drops
            // system_events so this runs once; the JIT_LOG registration is kept.
            ContextEvaluator.getInstance().getConfigFromServer(validateUrlPath, configUrlPath, configListener);
            SDKController.getInstance().deregisterFromEvent("system_events", this);
        }
    }

    private JitLogConfig parseConfig(JSONObject config) throws JSONException {

        // Returns null for a disabled config, an id already stored, a meta type other than
        // JIT_LOG, a missing lg_evt, or a min_version above sdkVersion; a missing enabled, _id,
        // meta or name throws instead.
        if(!config.getBoolean("enabled")){
            return null;
        }
        String id = config.getString("_id");
        if(configsById.containsKey(id)){
            return null;
        }
        JSONObject metaData = config.getJSONObject("meta");
        if(!metaData.optString("type").equals("JIT_LOG")) {
            return null;
        }
        String name = metaData.getString("name");
        JSONObject logEvt = config.optJSONObject("lg_evt");
        if(logEvt == null) {
            Logger.e(tag, "Required key not found");
            return null;
        }

        // A min_version of 0, or an absent one (-1), skips the check; with sdkVersion 100,
        // min_version 100 passes and 101 is rejected.
        int minVersion = logEvt.optInt("min_version", -1);
        if(minVersion > 0) {
            if(sdkVersion < minVersion) {
                Logger.e(tag, "Minimum version check failed", null);
                return null;
            }
        }

        return new JitLogConfig(logEvt, id, name);
    }

    private void loadConfigs(JSONObject configData) throws JSONException {
        JSONArray configs = configData.optJSONArray("configs");
        if(configs != null) {
            // A parse failure inside one config is logged and the loop moves on; getJSONObject
            // sits outside the try, so a non-object element ends the loop with an exception that
            // applyConfigs catches.
            int numConfigs = configs.length();
            for (int i = 0; i < numConfigs; i++) {
                JSONObject config = configs.getJSONObject(i);
                try {
                    JitLogConfig log = parseConfig(config);
                    if(log != null) {
                        configsById.put(log.getId(), log);
                    }
                } catch (JSONException ex) {
                    Logger.e(tag, "Failed to parse JIT config", null);
                }
            }
        }
    }


    @Override
    public boolean start(Context context) {
        SDKController sdkController = SDKController.getInstance();
        try {
            // JIT_LOG is registered whatever the foreground check does, while the config fetch
            // either runs now or waits for the first FOREGROUND event.
            if (sdkController.isForeground()) {
                ContextEvaluator.getInstance().getConfigFromServer(validateUrlPath, configUrlPath, configListener);
            } else {
                sdkController.registerToEvent("system_events", this);
            }
        } catch (Exception e) {
            ContextEvaluator.getInstance().getConfigFromServer(validateUrlPath, configUrlPath, configListener);
        }
        sdkController.registerToEvent("JIT_LOG", this);
        return true;
    }

    @Override
    public boolean stop() {
        // Only JIT_LOG listening ends; stored configs remain in configsById, so a later start
        // makes them reachable again.
        SDKController.getInstance().deregisterFromEvent("JIT_LOG", this);
        return true;
    }

    private void applyConfigs(JSONObject configData) {
        try {
            // Configs are stored before ContextEvaluator parses the same data; if loadConfigs
            // throws, parseConfiguration is skipped for this payload.
            loadConfigs(configData);
            ContextEvaluator.getInstance().parseConfiguration(configData);
        } catch(JSONException ex) {
            Logger.e(tag, "Failed to parse configs", null);
        }
    }

    private ConfigurationListener configListener = new ConfigurationListener() {
        @Override
        public void applyConfig(JSONObject config) {
            applyConfigs(config);
        }

        @Override
        public String getActionType() {
            // Returns "jit_log", the same value used as actionType in the default validate path.
            return "jit_log";
        }
    };

    private void executeConfig(JitLogConfig config) {
        // apply config
        String kind = config.getKind();
        // Each entry's t selects its source: s for static values, pf for SharedPreferences, u for
        // a remote fetch; any other t is ignored without a log.
        ArrayList<JSONObject> entries = config.getEntries();
        SDKController sdkController = SDKController.getInstance();

        final Attributes attributes = new Attributes();
        // Stays true only when no u entry exists; with a u entry the fetch callback does the
        // logging, so the event is sent once per u entry instead of here.
        boolean logFetch = true;
        if(entries != null) {
            for(int i = 0, n = entries.size(); i < n; i++){
                JSONObject entry = entries.get(i);
                try {
                    String type = entry.getString("t");
                    switch (type) {
                        case "s":
                            putStaticAttributes(attributes, entry);
                            break;
                        case "pf":
                            putPrefAttributes(attributes, entry);
                            break;
                        case "u":
                            // the fetch callback logs the attributes itself
                            logFetch = false;
                            // The callback gets the same attributes object, so whatever it holds
                            // when the response arrives is what gets logged.
                            fetchAndLog(attributes, entry, config.getEventName(), kind);
                            break;
                    }
                } catch (JSONException | NumberFormatException | PatternSyntaxException e) {
                    // A bad entry is reported and skipped; attributes from earlier entries stay,
                    // and later entries still run.
                    sdkController.logException("lDEoP", e);
                }
            }
        }
        if(logFetch) {
            this.logAttributes(attributes, config.getEventName(), kind);
        }
    }

    private void putPrefAttributes(Attributes attributes, JSONObject entry) throws JSONException {
        // pff names the preferences file; each value gives its key pfk, an optional attribute name
        // n (defaulting to pfk), the type pfdt, and the fallback pfdv used when the key is absent.
        String pref = entry.getString("pff");
        JSONArray values = entry.getJSONArray("vals");
        int numValues = values.length();
        for(int j = 0; j < numValues; j++) {
            JSONObject object = values.getJSONObject(j);
            String prefKey = object.getString("pfk");
            String attrKey = object.optString("n", prefKey);
            String dtype = object.getString("pfdt");
            SharedPreferences preferences = SDKController.getInstance().getContext()
                    .getSharedPreferences(pref, Context.MODE_PRIVATE);
            switch (dtype) {
                case "int":
                    int intValue = object.getInt("pfdv");
                    attributes.putAttribute(attrKey, preferences.getInt(prefKey, intValue));
                    break;

                case "long":
                    long longValue = object.getLong("pfdv");
                    attributes.putAttribute(attrKey, preferences.getLong(prefKey, longValue));
                    break;

                case "float":
                case "double":
                    // float and double are both read with getFloat, so a double fallback is
                    // narrowed to the nearest float, as 0.1 would be.
                    float floatValue = (float) object.getDouble("pfdv");
                    attributes.putAttribute(attrKey, preferences.getFloat(prefKey, floatValue));
                    break;

                case "string":
                    String strValue = object.getString("pfdv");
                    attributes.putAttribute(attrKey, preferences.getString(prefKey, strValue));
                    break;

                case "boolean":
                    boolean boolValue = object.getBoolean("pfdv");
                    attributes.putAttribute(attrKey, preferences.getBoolean(prefKey, boolValue));
                    break;

                // An unknown type is logged, and only that value is skipped.
                default:
                    Logger.e(tag, "Unknown type: " + dtype);
                    break;
            }
        }
    }

    private void putStaticAttributes(Attributes attributes, JSONObject entry) throws JSONException {
        // fetch values
        JSONArray values = entry.getJSONArray("vals");
        int numValues = values.length();
        for(int j = 0; j < numValues; j++) {
            JSONObject object = values.getJSONObject(j);
            String attrKey = object.getString("n");
            String dtype = object.getString("dt");

            switch (dtype) {
                case "int":
                    int intValue = object.getInt("v");
                    attributes.putAttribute(attrKey, intValue);
                    break;

                case "long":
                    long longValue = object.getLong("v");
                    attributes.putAttribute(attrKey, longValue);
                    break;

                case "float":
                case "double":
                    // float and double are both stored as double here, whereas the preference path
                    // narrows them to float.
                    double floatValue = object.getDouble("v");
                    attributes.putAttribute(attrKey, floatValue);
                    break;

                case "string":
                    String strValue = object.getString("v");
                    attributes.putAttribute(attrKey, strValue);
                    break;

                case "boolean":
                    boolean value = object.getBoolean("v");
                    attributes.putAttribute(attrKey, value);
                    break;

                default:
                    Logger.e(tag, "Unknown type: " + dtype);
                    break;
            }
        }
    }

    private void fetchAndLog(final Attributes attributes, final JSONObject entry, final String evtName, final String type) throws JSONException {
        SDKController sdkController = SDKController.getInstance();
        // u is the request URL, and keys lists which top-level response fields are copied.
        String url = entry.getString("u");
        sdkController.getDataFromServer(url, new IxtelinNetworkCallback() {
            @Override
            public void onComplete(NetworkResponse nr) {
                // Only a 200 response is read; on any other code, or on a response that fails to
                // parse as JSON, the attributes are logged without fetched values.
                if (nr.getCode() == 200) {
                    try {
                        JSONArray keys = entry.getJSONArray("keys");
                        JSONObject values = new JSONObject();
                        JSONObject data = new JSONObject(nr.getResponseString());
                        for (int i = 0, n = keys.length(); i < n; i++) {
                            String key = keys.getString(i);
                            // Listed keys absent from the response are skipped, so keys ["a","b"]
                            // with the response {"a":1} copies only a.
                            if (data.has(key)) {
                                values.put(key, data.get(key));
                            }
                        }
                        attributes.flatten(values);
                    } catch (JSONException ignored) {
                    }
                }
                // Logging happens on every completion, whatever the response code.
                logAttributes(attributes, evtName, type);
            }
        });
    }

    private void logAttributes(Attributes attributes, String evtName, String type) {
        // The kind picks the call: ae and agge log an app event (agge with the extra true flag),
        // ce logs a client event, and ses and user set session or user custom info, which do not
        // use evtName.
        switch (type) {
            case "ae":
                IxtelinSDK.logAppEvent(null, evtName, attributes);
                break;

            case "agge":
                IxtelinSDK.logAppEvent(null, evtName, attributes, true);
                break;

            case "ce":
                IxtelinSDK.logClientEvent(evtName, attributes);
                break;

            case "ses":
                IxtelinSDK.setSessionCustomInfo(attributes);
                break;

            case "user":
                IxtelinSDK.setUserCustomInfo(attributes);
                break;

            // An unknown kind is logged as an error, and the attributes are not sent.
            default:
                Logger.e(tag, "Unknown kind is configured. Failed to log", null);
                break;
        }
    }


    @Override
    public ArrayList<Pair<String, ? extends IxtelinBaseSQLiteWrapper>> getPluginDatabasesFrom(Context context, String s) {
        return null;
    }
}

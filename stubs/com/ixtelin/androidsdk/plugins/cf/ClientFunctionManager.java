// Stand-in: the CF plugin's store of client functions, kept by config id while started.
package com.ixtelin.androidsdk.plugins.cf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientFunctionManager {

    private static ClientFunctionManager instance;

    private final Map<String, JSONObject> functions = new ConcurrentHashMap<>();
    private boolean running;

    public static synchronized ClientFunctionManager getInstance() {
        if (instance == null) {
            instance = new ClientFunctionManager();
        }
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        functions.clear();
    }

    public void applyConfig(JSONObject config) {
        JSONArray configs = config.optJSONArray("configs");
        for (int i = 0; running && configs != null && i < configs.length(); i++) {
            JSONObject item = configs.optJSONObject(i);
            if (item != null && item.optBoolean("enabled")) {
                functions.put(item.optString("_id"), item);
            }
        }
    }
}

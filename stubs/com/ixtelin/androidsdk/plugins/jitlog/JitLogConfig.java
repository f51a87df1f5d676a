// Stand-in: one JIT log config: its kind, entries and event name, read from its "lg_evt" object.
package com.ixtelin.androidsdk.plugins.jitlog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JitLogConfig {

    private final String id;
    private final String kind;
    private final String eventName;
    private final ArrayList<JSONObject> entries = new ArrayList<>();

    public JitLogConfig(JSONObject logEvent, String id, String name) {
        this.id = id;
        this.kind = logEvent.optString("kind");
        this.eventName = logEvent.optString("evt_name", name);
        JSONArray array = logEvent.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                entries.add(entry);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public ArrayList<JSONObject> getEntries() {
        return entries;
    }

    public String getEventName() {
        return eventName;
    }
}

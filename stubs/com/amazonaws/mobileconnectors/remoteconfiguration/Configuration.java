// Stand-in: the remote-configuration client's configuration (a JSON document).
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public class Configuration {
    private final JSONObject json;

    public Configuration(JSONObject json) {
        this.json = json;
    }

    public JSONObject getAsJsonObject() {
        return json;
    }
}

// Stand-in: an event of the Ixtelin core's event bus.
package com.ixtelin.androidsdk.core.models;

import org.json.JSONObject;

public class BaseIxtelinEvent {

    private final String eventType;
    private final String eventName;
    private final JSONObject data;

    public BaseIxtelinEvent(String eventType, String eventName, JSONObject data) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.data = data;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getJSONData() {
        return data;
    }
}

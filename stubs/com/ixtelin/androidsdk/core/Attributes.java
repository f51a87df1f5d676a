// Stand-in: the Ixtelin core's event attributes (a JSON object of named values).
package com.ixtelin.androidsdk.core;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Attributes {

    private final JSONObject values = new JSONObject();

    private void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void putAttribute(String key, String value) {
        put(key, value);
    }

    public void putAttribute(String key, int value) {
        put(key, value);
    }

    public void putAttribute(String key, long value) {
        put(key, value);
    }

    public void putAttribute(String key, float value) {
        put(key, (double) value);
    }

    public void putAttribute(String key, double value) {
        put(key, value);
    }

    public void putAttribute(String key, boolean value) {
        put(key, value);
    }

    public void putAttributes(JSONObject object) {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(key, object.opt(key));
        }
    }

    /** Nested objects become keys joined with dots: {"a":{"b":1}} gives "a.b" = 1. */
    public void flatten(JSONObject object) {
        flatten("", object);
    }

    private void flatten(String prefix, JSONObject object) {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                flatten(prefix + key + ".", (JSONObject) value);
            } else {
                put(prefix + key, value);
            }
        }
    }

    public JSONObject toJSONObject() {
        return values;
    }
}

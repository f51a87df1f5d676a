// Stand-in: the remote-configuration client's targeting attributes.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public synchronized Attributes addAttribute(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return new LinkedHashMap<>(values);
    }
}

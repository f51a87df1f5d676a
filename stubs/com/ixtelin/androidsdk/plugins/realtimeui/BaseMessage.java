// Stand-in: the real-time UI plugin's message base: id, name and display type.
package com.ixtelin.androidsdk.plugins.realtimeui;

public class BaseMessage {

    protected String id;
    protected String name;
    protected String displayType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessageName() {
        return name;
    }

    public String getDisplayType() {
        return displayType;
    }
}

// Stand-in: the real-time UI plugin's in-app message: HTML template, scripts, delay and dismiss time.
package com.ixtelin.androidsdk.plugins.realtimeui;

import org.json.JSONObject;

public class InAppMessage extends BaseMessage {

    private String templateHtml;
    private String html;
    private JSONObject scriptConfig;
    private long showDelay;
    private long dismissDuration;

    public boolean parse(JSONObject ui, String uuid, String name) {
        this.id = uuid;
        this.name = name;
        this.displayType = "IN_APP";
        this.templateHtml = ui.optString("html");
        this.scriptConfig = ui.optJSONObject("scripts");
        this.showDelay = ui.optLong("delay", 0);
        return !templateHtml.isEmpty();
    }

    public String getTemplateHtml() {
        return templateHtml;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public boolean hasScripts() {
        return scriptConfig != null;
    }

    public JSONObject getScriptConfig() {
        return scriptConfig;
    }

    public long getShowDelay() {
        return showDelay;
    }

    public long getDismissDuration() {
        return dismissDuration;
    }

    public void setDismissDuration(long dismissDuration) {
        this.dismissDuration = dismissDuration;
    }
}

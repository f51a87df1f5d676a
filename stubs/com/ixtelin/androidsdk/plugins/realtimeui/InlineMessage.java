// Stand-in: the real-time UI plugin's inline message, read from its "ui" config.
package com.ixtelin.androidsdk.plugins.realtimeui;

import org.json.JSONObject;

public class InlineMessage extends BaseMessage {

    private String style;
    private String html;
    private int step;
    private int position;
    private boolean onboarding;
    private boolean walkthrough;
    private boolean webView;
    private JSONObject webViewConfig;
    private String webViewTag;
    private long dismissDuration;

    public boolean parse(JSONObject ui, String uuid, String name) {
        this.id = uuid;
        this.name = name;
        this.displayType = "IN_LINE";
        this.style = ui.optString("display_type");
        this.html = ui.optString("html");
        return !style.isEmpty();
    }

    public String getStyle() {
        return style;
    }

    public String getHtml() {
        return html;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnboarding(boolean onboarding) {
        this.onboarding = onboarding;
    }

    public void markAsWalkthrough() {
        this.walkthrough = true;
    }

    public void setWebView(boolean webView) {
        this.webView = webView;
    }

    public void setWebViewConfig(JSONObject webViewConfig) {
        this.webViewConfig = webViewConfig;
    }

    public void setWebViewTag(String webViewTag) {
        this.webViewTag = webViewTag;
    }

    public void setDismissDuration(long dismissDuration) {
        this.dismissDuration = dismissDuration;
    }

    /** A web view must be made on the main thread. */
    public boolean rendersOnMainThread() {
        return webView;
    }
}

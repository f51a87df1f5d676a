// Stand-in: the real-time UI plugin's inline renderer: keeps the shown inline messages and logs their showing and removal.
package com.ixtelin.androidsdk.plugins.realtimeui.inline;

import com.ixtelin.androidsdk.plugins.realtimeui.InlineMessage;
import com.ixtelin.androidsdk.plugins.realtimeui.UIManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageRenderer {

    private final Map<String, InlineMessage> shown = new ConcurrentHashMap<>();

    public void initialize() {
        shown.clear();
    }

    public void release() {
        shown.clear();
    }

    public String getHtml(InlineMessage message) {
        return message.getHtml();
    }

    public void preloadUrl(String url) {
    }

    public void render(InlineMessage message) {
        UIManager manager = UIManager.getInstance();
        if (!"passive_nudge".equals(message.getStyle())) {
            manager.setShowing("IN_LINE", true);
        }
        shown.put(message.getId(), message);
        manager.incrementShownCount(message.getId());
        manager.logEvent("inline_shown", message.getId(), message.getName());
    }

    public void renderOnMainThread(InlineMessage message) {
        render(message);
    }

    public void showOnboarding(ArrayList<InlineMessage> messages, String displayType, String messageName) {
        render(messages.get(0));
    }

    public void removeMessage(String screenName, String uuid) {
        InlineMessage message = shown.remove(uuid);
        if (message != null) {
            UIManager manager = UIManager.getInstance();
            if (!"passive_nudge".equals(message.getStyle())) {
                manager.setShowing("IN_LINE", false);
            }
            manager.logEvent("inline_dismissed", message.getId(), message.getName());
        }
    }
}

// Stand-in: the WYSIWYG plugin's handler of page messages: each JSON message becomes a "wysiwyg_events" event.
package com.ixtelin.androidsdk.plugins.wysiwyg;

import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    private static MessageHandler instance;

    public static synchronized MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public void handleMessage(String data) {
        try {
            JSONObject message = new JSONObject(data);
            SDKController.getInstance().dispatchEvent(new BaseIxtelinEvent("wysiwyg_events", message.optString("type"), message));
        } catch (JSONException e) {
            Logger.e("MessageHandler", "Message is not JSON", e);
        }
    }
}

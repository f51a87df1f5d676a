// Stand-in: the real-time UI plugin's passive nudge, an inline message shown beside others.
package com.ixtelin.androidsdk.plugins.realtimeui;

import org.json.JSONObject;

public class PassiveNudge extends InlineMessage {

    @Override
    public boolean parse(JSONObject ui, String uuid, String name) {
        return super.parse(ui, uuid, name) && "passive_nudge".equals(getStyle());
    }
}

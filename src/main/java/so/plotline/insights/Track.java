/*
 * Builds an event object from the name and properties and hands it to the SDK's submit method,
 * unless the SDK reports itself suspended.
 */
package so.plotline.insights;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    /**
     * Submits {eventName, properties}; nothing is tracked while the SDK is paused or disabled.
     */
    public static void trackEvent(Context context, String eventName, JSONObject properties) {
        if (Plotline.getInstance().isSuspended()) {
            return;
        }
        JSONObject event = new JSONObject();
        // A null eventName makes put throw JSONException, and the event is then dropped without
        // being submitted.
        try {
            event.put("eventName", eventName);
            event.put("properties", properties);
        } catch (JSONException e) {
            return;
        }
        Plotline.submitEvent(event);
    }
}

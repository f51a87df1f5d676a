/*
 * Builds SDK events, submits them through Plotline, and then notifies the host's listener with the
 * same name and properties.
 */
package so.plotline.insights.Helpers;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import so.plotline.insights.Listeners.PlotlineEventsListener;
import so.plotline.insights.Plotline;

public class JsonHelper {
    /**
     * Submits an event of the SDK itself ({eventName, properties} plus the keys of extra) and tells
     * the host's events listener.
     */
    public static void sendSdkEvent(String eventName, JSONObject properties, JSONObject extra) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("eventName", eventName);
        event.put("properties", properties);
        // extra must not be null. Its keys are copied last, so an eventName or properties key in
        // extra overrides the arguments.
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            event.put(key, extra.get(key));
        }
        // The event is submitted before the listener runs, and with no listener it is only
        // submitted.
        Plotline.submitEvent(event);

        PlotlineEventsListener listener = Plotline.getInstance().eventsListener;
        if (listener != null) {
            listener.onEvent(eventName, properties);
        }
    }
}

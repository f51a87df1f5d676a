// Stand-in: the Ixtelin core's context evaluator: config fetch, stored configs and shown counts; it runs no scripts.
package com.ixtelin.androidsdk.core.ce;

import android.app.Activity;
import android.content.Context;

import com.ixtelin.androidsdk.core.EventListener;
import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.ixtelin.androidsdk.core.utils.network.IxtelinNetworkCallback;
import com.ixtelin.androidsdk.core.utils.network.NetworkResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextEvaluator implements EventListener {

    private static final String TAG = "ContextEvaluator";
    private static ContextEvaluator instance;

    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, Integer> shownCounts = new ConcurrentHashMap<>();

    public static synchronized ContextEvaluator getInstance() {
        if (instance == null) {
            instance = new ContextEvaluator();
        }
        return instance;
    }

    public static String getVersion() {
        return "1.3.1";
    }

    public void initialize(Context context, ConfigurationListener listener, JSONObject config) {
        SDKController.getInstance().registerToEvent("app_events", this);
    }

    public void reset() {
        configs.clear();
    }

    public void getConfigFromServer(String validatePath, String syncPath, final ConfigurationListener listener) {
        SDKController controller = SDKController.getInstance();
        String url = controller.getHostFor(listener.getActionType()) + syncPath
                .replace("<app-id>", controller.getApplicationID())
                .replace("<user-id>", controller.getDeviceID());
        controller.getDataFromServer(url, new IxtelinNetworkCallback() {
            @Override
            public void onComplete(NetworkResponse response) {
                if (response.getCode() != 200) {
                    Logger.e(TAG, "Config fetch failed: " + response.getCode());
                    return;
                }
                try {
                    listener.applyConfig(new JSONObject(response.getResponseString()));
                } catch (JSONException e) {
                    Logger.e(TAG, "Config is not JSON", e);
                }
            }
        });
    }

    public void parseConfiguration(JSONObject config) {
        JSONArray array = config.optJSONArray("configs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has("_id")) {
                configs.put(item.optString("_id"), item);
            }
        }
    }

    public int getShownCountForUuid(String uuid, boolean inSession) {
        Integer count = shownCounts.get(uuid);
        return count == null ? 0 : count;
    }

    public void evaluateScript(String script, JSONObject variables, ExecutionListener listener) {
        listener.onAfterExecute(null, true);
    }

    public Activity getCurrentActivity() {
        return SDKController.getInstance().getCurrentActivity();
    }

    @Override
    public void onEvent(BaseIxtelinEvent event) {
        String name = event.getEventName();
        JSONObject info = event.getJSONData().optJSONObject("additional_info");
        if (info != null && ("inapp_shown".equals(name) || "inline_shown".equals(name))) {
            String id = info.optString("id");
            Integer count = shownCounts.get(id);
            shownCounts.put(id, count == null ? 1 : count + 1);
        }
    }
}

// Stand-in: the Ixtelin core's controller: its settings, event bus, threads, network calls and the app's lifecycle.
package com.ixtelin.androidsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.utils.network.IxtelinNetworkCallback;
import com.ixtelin.androidsdk.core.utils.network.NetworkResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKController {

    static final String API_HOST = "https://apis.host.example";
    static final String RTA_HOST = "https://rtaserver.example";

    private static SDKController instance;

    private Context context;
    private String applicationId;
    private String deviceId;
    private JSONObject settings = new JSONObject();
    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler backgroundHandler;
    private final OkHttpClient client = new OkHttpClient();
    private int startedActivities;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    final JSONObject userInfo = new JSONObject();
    final JSONObject sessionInfo = new JSONObject();

    public static synchronized SDKController getInstance() {
        if (instance == null) {
            instance = new SDKController();
        }
        return instance;
    }

    /** settings: "api_host", "rta_host" and "services" (service name to URL). */
    synchronized void init(Context context, String applicationId, JSONObject settings) {
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
        this.settings = settings;
        listeners.clear();
        startedActivities = 0;
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
        SharedPreferences preferences = this.context.getSharedPreferences("ixtelin_core", Context.MODE_PRIVATE);
        deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getApplicationID() {
        return applicationId;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getServicePathFor(String service) {
        JSONObject services = settings.optJSONObject("services");
        String fallback = service.contains("rta") ? RTA_HOST : API_HOST;
        return services == null ? fallback : services.optString(service, fallback);
    }

    /** The host that the relative config paths of an action type are fetched from. */
    public String getHostFor(String actionType) {
        return "rta".equals(actionType) ? settings.optString("rta_host", RTA_HOST) : settings.optString("api_host", API_HOST);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void registerToEvent(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void deregisterFromEvent(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchEvent(BaseIxtelinEvent event) {
        List<EventListener> list = listeners.get(event.getEventType());
        if (list != null) {
            for (EventListener listener : list) {
                listener.onEvent(event);
            }
        }
    }

    public void logAppEvent(String group, String eventName, Attributes attributes) {
        logEvent("app_events", group, eventName, attributes, false);
    }

    void logEvent(String eventType, String group, String eventName, Attributes attributes, boolean aggregate) {
        JSONObject data = new JSONObject();
        try {
            data.put("additional_info", attributes.toJSONObject());
            data.putOpt("group", group);
            if (aggregate) {
                data.put("aggregate", true);
            }
        } catch (JSONException ignored) {
        }
        dispatchEvent(new BaseIxtelinEvent(eventType, eventName, data));
    }

    public void logException(String code, Exception e) {
        Log.e("Ixtelin", code, e);
    }

    public synchronized void dispatchToBackgroundThread(Runnable runnable, long delay) {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("ixtelin-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        backgroundHandler.postDelayed(runnable, delay);
    }

    public void dispatchToMainThread(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public void dispatchToMainThread(Runnable runnable, long delay, boolean atFront) {
        if (atFront && delay == 0) {
            mainHandler.postAtFrontOfQueue(runnable);
        } else {
            mainHandler.postDelayed(runnable, delay);
        }
    }

    public void getDataFromServer(final String url, final IxtelinNetworkCallback callback) {
        dispatchToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                NetworkResponse networkResponse;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    networkResponse = new NetworkResponse(response.code(), response.body() == null ? null : response.body().string());
                } catch (IOException | IllegalArgumentException e) {
                    logException("network", e);
                    networkResponse = new NetworkResponse(-1, null);
                }
                callback.onComplete(networkResponse);
            }
        }, 0);
    }

    public void setPushToken(String token) {
        context.getSharedPreferences("ixtelin_core", Context.MODE_PRIVATE).edit().putString("push_token", token).apply();
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                dispatchEvent(new BaseIxtelinEvent("system_events", "FOREGROUND", new JSONObject()));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                dispatchEvent(new BaseIxtelinEvent("system_events", "BACKGROUND", new JSONObject()));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}

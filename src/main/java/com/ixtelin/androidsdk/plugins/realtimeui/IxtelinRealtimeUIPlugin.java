/*
 * Runs real-time UI actions. Initialization gates on platform level, on reflective checks for
 * required ContextEvaluator and SDKController methods, on network availability and on the
 * "real_time_actions_enabled" flag. It then resolves two server paths, fetches configuration and
 * optionally repeats the fetch on a background timer. Fetched configurations reach
 * applyConfiguration through configListener, and both UIManager and ContextEvaluator parse them.
 * If the app is in the background at start, the first fetch waits for a FOREGROUND system event.
 */
package com.ixtelin.androidsdk.plugins.realtimeui;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.ixtelin.androidsdk.core.EventListener;
import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.ce.ConfigurationListener;
import com.ixtelin.androidsdk.core.ce.ContextEvaluator;
import com.ixtelin.androidsdk.core.datahandler.databases.IxtelinBaseSQLiteWrapper;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.pluginmanager.IxtelinPlugin;
import com.ixtelin.androidsdk.core.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IxtelinRealtimeUIPlugin extends IxtelinPlugin implements EventListener {


    private static final String TAG = "IxtelinRealtimeUIPlugin";
    private Runnable fetchTask;
    private long configFetchInterval;
    /**
     * start sets this and stop clears it. The repeating fetch task checks it after each fetch to
     * decide whether to reschedule itself.
     */
    private boolean enabled;
    /**
     * The fetch task copies enabled into this on each run. False means the loop has stopped
     * rescheduling, which lets start schedule it again without running two loops.
     */
    private boolean lastEnabled;
    private String configValidatePath;
    private String rtaSyncPath;

    /**
     * Registered with ContextEvaluator under action type "rta" and passed to every server fetch,
     * so all results flow into applyConfiguration.
     */
    private ConfigurationListener configListener = new ConfigurationListener() {
        @Override
        public void applyConfig(JSONObject config) {
            applyConfiguration(config);
        }

        @Override
        public String getActionType() {
            return "rta";
        }
    };

    @Override
    public ArrayList<Pair<String, ? extends IxtelinBaseSQLiteWrapper>> getPluginDatabasesFrom(Context mContext,
                                                                                            String applicationId) {
        return null;
    }

    @Override
    public boolean initialize(Context context, JSONObject uiConfig) {
        String methodName = "getVersion";
        String fullClassName = "com.ixtelin.androidsdk.core.ce.ContextEvaluator";
        if (Build.VERSION.SDK_INT < 18) {
            Logger.e(TAG, "Min Sdk version supported is >= 18");
            return false;
        }
        try {
            // Reflection confirms that the ContextEvaluator class and its getVersion method exist
            // before any ContextEvaluator call is made.
            Class<?> klass = Class.forName(fullClassName);
            klass.getDeclaredMethod(methodName);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add `ixtelin-android-sdk-qe` dependency?", null);
            return false;
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add/upgrade `ixtelin-android-sdk-qe:1.3.1` dependency?", null);
            return false;
        }

        try {
            String newRtaMethodName = "isForeground";
            String coreClass = "com.ixtelin.androidsdk.core.SDKController";
            Class<?> coreClassKlass = Class.forName(coreClass);
            coreClassKlass.getDeclaredMethod(newRtaMethodName);
        } catch (ClassNotFoundException e) {}
        catch (NoSuchMethodException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add/upgrade `ixtelin-android-sdk-core >= 2.6.4` dependency?", null);
            return false;
        }

        SDKController ixtelinSDKController = SDKController.getInstance();
        if(!ixtelinSDKController.isNetworkAvailable()) {
            return false;
        }
        // A uiConfig without this flag counts as disabled.
        if (!uiConfig.optBoolean("real_time_actions_enabled")) {
            return false;
        }

        // a custom service URL keeps only its path after the 25-character base URL
        configValidatePath = ixtelinSDKController.getServicePathFor("v_rta_url");
        configValidatePath = configValidatePath.equals("https://rtaserver.example") ? "/v2/sync/<app-id>/configs/validate?platform=android&userId=<user-id>&actionType=rta&version=173" : configValidatePath.substring(25);
        rtaSyncPath = ixtelinSDKController.getServicePathFor("s_rta_url");
        rtaSyncPath = rtaSyncPath.equals("https://rtaserver.example") ? "/v2/sync/<app-id>/rta?platform=android&userId=<user-id>&version=173" : rtaSyncPath.substring(25);
        // This value is multiplied by 1000 before being passed as the dispatch delay, so 60 gives
        // 60000. The value -1, which is also the default when the key is absent, disables periodic
        // fetching.
        configFetchInterval = uiConfig.optLong("config_fetch_interval", -1);

        // start runs before fetchTask exists, so its scheduling branch is skipped here. The first
        // scheduled run comes from the dispatch below.
        start(context);
        ContextEvaluator.getInstance().initialize(context, configListener, uiConfig);

        if (configFetchInterval != -1) {
            fetchTask = new Runnable() {
                @Override
                public void run() {
                    Logger.e(TAG, "Fetching...");
                    fetchConfigFromServer();
                    lastEnabled = enabled;
                    // After stop, the loop performs one last fetch and then ends. lastEnabled
                    // records this so that start can restart the loop.
                    if (!enabled) return;
                    ixtelinSDKController.dispatchToBackgroundThread(this, configFetchInterval * 1000);
                }
            };
            ixtelinSDKController.dispatchToBackgroundThread(fetchTask, configFetchInterval * 1000);
        }
        Logger.debug(TAG, "RTM Plugin version 173 initialized");
        return true;
    }

    private void fetchConfigFromServer() {
        ContextEvaluator.getInstance().getConfigFromServer(configValidatePath, rtaSyncPath, configListener);
    }

    @Override
    public boolean start(Context context) {
        SDKController sdkController = SDKController.getInstance();
        try {
            // In the foreground the configuration is fetched immediately; otherwise the fetch
            // waits for onEvent. Any exception falls back to an immediate fetch.
            if (sdkController.isForeground()) {
                fetchConfigFromServer();
            } else {
                sdkController.registerToEvent("system_events", this);
            }
        } catch (Exception ex) {
            fetchConfigFromServer();
        }
        UIManager.getInstance().init(context, 173);
        enabled = true;
        // Reschedules only when the previous loop has ended, so calling start after stop never
        // doubles up a loop that is still pending.
        if (!lastEnabled && configFetchInterval != -1 && fetchTask != null) {
            sdkController.dispatchToBackgroundThread(fetchTask, configFetchInterval * 1000);
        }
        return true;
    }

    @Override
    public boolean stop() {
        UIManager.getInstance().shutdown();
        enabled = false;
        ContextEvaluator.getInstance().reset();
        return true;
    }

    private void applyConfiguration(JSONObject config) {
        try {
            UIManager.getInstance().parseConfig(config);
            ContextEvaluator.getInstance().parseConfiguration(config);
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void onEvent(BaseIxtelinEvent event) {
        // Deregisters after the first foreground event, so the deferred fetch happens only once.
        if (event.getEventType().equals("system_events") && event.getEventName().equals("FOREGROUND")) {
            fetchConfigFromServer();
            SDKController.getInstance().deregisterFromEvent("system_events", this);
        }
    }

}

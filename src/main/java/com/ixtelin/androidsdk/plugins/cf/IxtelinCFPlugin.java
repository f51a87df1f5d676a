/*
 * Fetches client-function configuration and applies it. initialize checks that the
 * ContextEvaluator class and the required methods are present, resolves the validate and config
 * paths, starts fetching, and can schedule a repeating fetch. Each fetch goes through
 * ContextEvaluator with configListener, whose applyConfig passes the result to both
 * ContextEvaluator and ClientFunctionManager. The running and loopActive flags are shared by
 * start, stop and the repeating task. Stopping ends the loop after its next run, and starting
 * again re-arms the loop only when no run is pending.
 */
package com.ixtelin.androidsdk.plugins.cf;

import android.content.Context;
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

public class IxtelinCFPlugin extends IxtelinPlugin implements EventListener {

    /**
     * Request paths relative to the base host, set once in initialize and reused by every fetch.
     */
    private String validateUrlPath, configUrlPath;
    private long fetchInterval;
    private Runnable fetchTask;
    /**
     * running is true between start and stop; loopActive records whether the repeating task
     * rescheduled itself on its most recent run.
     */
    private boolean running, loopActive;

    private static final String TAG = IxtelinCFPlugin.class.getSimpleName();

    @Override
    public boolean initialize(Context context, JSONObject config) throws JSONException {
        // check if ce module is present
        try {
            Class<?> contextEvaluator = Class.forName("com.ixtelin.androidsdk.core.ce.ContextEvaluator");
            contextEvaluator.getDeclaredMethod("getVersion");
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add `ixtelin-android-sdk-qe` dependency?", null);
            return false;
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add/upgrade `ixtelin-android-sdk-qe >= 1.3.1` dependency?", null);
            return false;
        }

        // check if core is the appropriate version
        try {
            Class<?> sdkController = Class.forName("com.ixtelin.androidsdk.core.SDKController");
            // A missing SDKController class is tolerated, but a class present without isForeground
            // means the core is too old, and initialization fails.
            sdkController.getDeclaredMethod("isForeground");
        } catch (ClassNotFoundException e) {
            // ignored
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "Couldn't initialize " + TAG + ". Did you forget to add/upgrade `ixtelin-android-sdk-core >= 2.7.1` dependency?", null);
            return false;
        }

        final SDKController sdkController = SDKController.getInstance();
        // Setup stops before any path or fetch work if there is no network or cfs_enabled is
        // false; an absent cfs_enabled counts as true.
        if(!sdkController.isNetworkAvailable()) {
            return false;
        }
        if(!config.optBoolean("cfs_enabled", true)) {
            return false;
        }
        validateUrlPath = sdkController.getServicePathFor("v_cf_url");
        // If the service path is exactly the base host, a built-in relative path is used;
        // otherwise the host prefix is cut off, so host + "/a/b" becomes "/a/b".
        validateUrlPath = (validateUrlPath.equals("https://apis.host.example")) ?
                "/v2/sync/<app-id>/configs/validate?platform=android&userId=<user-id>&actionType=client_functions&version=100" :
                validateUrlPath.substring("https://apis.host.example".length());

        configUrlPath = sdkController.getServicePathFor("s_cf_url");
        configUrlPath = (configUrlPath.equals("https://apis.host.example")) ?
                "/v2/sync/<app-id>/cf?platform=android&userId=<user-id>&version=100" :
                configUrlPath.substring("https://apis.host.example".length());

        // -1, which is also the default when the key is absent, disables periodic fetching; any
        // other value is multiplied by 1000 for the dispatch delay, so 60 gives 60000.
        fetchInterval = config.optLong("config_fetch_interval", -1);

        // fetchTask is still null here, so start does not dispatch the loop; the first periodic
        // dispatch comes from the end of this method.
        start(context);

        ContextEvaluator.getInstance().initialize(context, configListener, config);
        if (fetchInterval != -1) {
            fetchTask = new Runnable() {
                @Override
                public void run() {
                    Logger.e(TAG, "Fetching...");
                    fetchConfigFromServer();
                    // Once stop has cleared running, this run stores loopActive = false and does
                    // not reschedule, which lets a later start dispatch a fresh loop.
                    loopActive = running;
                    if (running) {
                        sdkController.dispatchToBackgroundThread(this, fetchInterval*1000);
                    }
                }
            };
            sdkController.dispatchToBackgroundThread(fetchTask, fetchInterval*1000);
        }

        Logger.debug(TAG, "CF Plugin version 100 initialized");
        return true;
    }

    @Override
    public void onEvent(BaseIxtelinEvent event) {
        // Handles only the first foreground event: the plugin deregisters afterwards, so later
        // foregrounds do not trigger another fetch here.
        if (event.getEventType().equals("system_events") && event.getEventName().equals("FOREGROUND")) {
            fetchConfigFromServer();
            SDKController.getInstance().deregisterFromEvent("system_events", this);
        }
    }

    @Override
    public boolean start(Context context) {
        SDKController instance = SDKController.getInstance();
        ClientFunctionManager.getInstance().start();

        try {
            // Fetches right away in the foreground and otherwise waits for the first FOREGROUND
            // system event; any exception from the check falls back to fetching immediately.
            if (instance.isForeground()) {
                fetchConfigFromServer();
            } else {
                instance.registerToEvent("system_events", this);
            }
        } catch (Exception e) {
            fetchConfigFromServer();
        }

        running = true;
        // Restarts the periodic loop only if it has stopped itself; while a run is still pending
        // (loopActive true), dispatching again would start a second loop.
        if (!loopActive && fetchInterval  != -1 && fetchTask != null) {
            instance.dispatchToBackgroundThread(fetchTask, fetchInterval * 1000);
        }

        return true;
    }

    @Override
    public boolean stop() {
        ClientFunctionManager.getInstance().stop();
        running = false;
        ContextEvaluator.getInstance().reset();
        return true;
    }

    private void fetchConfigFromServer() {
        ContextEvaluator.getInstance().getConfigFromServer(validateUrlPath, configUrlPath, configListener);
    }

    /**
     * Both consumers receive the same config object, ContextEvaluator first.
     */
    private void applyConfiguration(JSONObject config) {
        ContextEvaluator.getInstance().parseConfiguration(config);
        ClientFunctionManager.getInstance().applyConfig(config);
    }

    /**
     * Given to ContextEvaluator both in initialize and in each fetch; it reports "cf" as its
     * action type, which matches actionType in the default validate path.
     */
    private ConfigurationListener configListener = new ConfigurationListener() {
        @Override
        public void applyConfig(JSONObject config) {
            applyConfiguration(config);
        }
        @Override
        public String getActionType() {
            return "cf";
        }
    };

    @Override
    public ArrayList<Pair<String, ? extends IxtelinBaseSQLiteWrapper>> getPluginDatabasesFrom(Context context,
                                                                                            String appId) {
        return null;
    }
}

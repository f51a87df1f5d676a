/*
 * Tracks the IDs of inline messages currently shown and removes them through the UI manager when
 * navigation happens or the orientation changes. App events named inline_shown or inline_dismissed
 * add or drop an ID in a shared list. Navigation events remove every listed message for the
 * event's name. A broadcast receiver, registered only while the host is resumed, removes every
 * listed message with an empty screen name. Event registration starts in the constructor and ends
 * on host destroy.
 */
package com.ixtelin.reactnativesdk.plugins.rtm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtelin.androidsdk.core.EventListener;
import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.ixtelin.androidsdk.plugins.realtimeui.UIManager;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = RNIxtelinRTMModule.NAME)
public class RNIxtelinRTMModule extends ReactContextBaseJavaModule implements EventListener, LifecycleEventListener {
    public static final String NAME = "RNIxtelinRTM";
    private static final String INLINE_SHOWN = "inline_shown";
    private static final String INLINE_DISMISSED = "inline_dismissed";
    private final String TAG = RNIxtelinRTMModule.class.getSimpleName();
    /**
     * IDs in show order. add does not check for duplicates, and remove(Object) drops only the
     * first match.
     */
    private final ArrayList<String> shownMessages = new ArrayList<>();
    /**
     * Last orientation seen by the receiver. It is updated on every broadcast, so only a real
     * change triggers removal.
     */
    private int prevOrientation;
    private final BroadcastReceiver orientationChangeReceiver;

    public RNIxtelinRTMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        SDKController controller = SDKController.getInstance();
        controller.registerToEvent("app_events", this);
        controller.registerToEvent("navigation_events", this);
        prevOrientation = getReactApplicationContext().getResources().getConfiguration().orientation;
        orientationChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int currentOrientation = getReactApplicationContext().getResources().getConfiguration().orientation;
                // The configuration-changed broadcast also fires for changes other than
                // orientation, hence the comparison.
                if (currentOrientation != prevOrientation) removeMessages("");
                prevOrientation = currentOrientation;
            }
        };
        reactContext.addLifecycleEventListener(this);
    }


    private void removeMessages(String screenName) {
        // Runs on the main thread with zero delay; screenName is passed through unchanged to the
        // UI manager.
        SDKController.getInstance().dispatchToMainThread(new Runnable() {
            @Override
            public void run() {
                // The size is captured once because the list shrinks each pass. With ["a","b"],
                // size is 2: pass one removes "a", pass two removes "b", leaving the list empty.
                int size = shownMessages.size();
                for (int i = 0; i < size; ++i) {
                    // each pass removes the current head of the list
                    String s = shownMessages.get(0);
                    UIManager.getInstance().removeMessage(screenName, s);
                    shownMessages.remove(s);
                }
            }
        }, 0L, true);
    }

    @Override
    public void onEvent(BaseIxtelinEvent baseIxtelinEvent) {
        String eventType = baseIxtelinEvent.getEventType();
        // A JSONException, such as a missing "id", is swallowed, so the event is dropped and the
        // list is left unchanged.
        try {
            switch (eventType) {
                case "app_events":
                    String eventName = baseIxtelinEvent.getEventName();
                    JSONObject data = baseIxtelinEvent.getJSONData();
                    // Events without additional_info never touch the list.
                    if (data.has("additional_info")) {
                        JSONObject additionalInfo = data.getJSONObject("additional_info");
                        if (eventName.equals(INLINE_SHOWN)) {
                            shownMessages.add(additionalInfo.getString("id"));
                        } else if (eventName.equals(INLINE_DISMISSED)) {
                            shownMessages.remove(additionalInfo.getString("id"));
                        }
                    }
                    break;
                case "navigation_events":
                    // The navigation event's name is used as the screen name for removal.
                    removeMessages(baseIxtelinEvent.getEventName());
                    break;
            }
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onHostDestroy() {
        SDKController controller = SDKController.getInstance();
        // Mirrors the two registrations in the constructor. The orientation receiver is handled in
        // pause and resume instead.
        controller.deregisterFromEvent("app_events", this);
        controller.deregisterFromEvent("navigation_events", this);
    }

    @Override
    public void onHostPause() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                // Unregistering a receiver that is not registered, for example a pause with no
                // matching resume, throws IllegalArgumentException, which is logged and ignored.
                activity.unregisterReceiver(orientationChangeReceiver);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "already unregistered", e);
            }
        }
    }

    @Override
    public void onHostResume() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Registered on the current activity, so that activity must still be current at pause
            // for the unregister to succeed.
            activity.registerReceiver(orientationChangeReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name.
        return NAME;
    }
}

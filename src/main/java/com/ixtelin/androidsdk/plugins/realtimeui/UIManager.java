/*
 * Coordinates when in-app, inline and onboarding UI messages are shown. parseConfig fills maps
 * keyed by message uuid with parsed messages, frequency and shown counts, and attributes. init
 * subscribes the singleton to seven SDKController event types, and onEvent turns IN_APP, IN_LINE
 * and ONBOARDING events into a lookup by uuid. Under a shared lock, the show methods then check
 * foreground state, screen rotation and the inAppShowing/inlineShowing flags before handing the
 * message to MessageRenderer or InAppPresenter. Lifecycle events are logged through SDKController,
 * and shown or dismissed events also reach the registered ApxActionCallbacks on the main thread.
 */
package com.ixtelin.androidsdk.plugins.realtimeui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.WindowManager;

import com.ixtelin.androidsdk.core.Attributes;
import com.ixtelin.androidsdk.core.EventListener;
import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.ce.ContextEvaluator;
import com.ixtelin.androidsdk.core.ce.ExecutionListener;
import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;
import com.ixtelin.androidsdk.core.utils.Logger;
import com.ixtelin.androidsdk.plugins.realtimeui.inapp.InAppPresenter;
import com.ixtelin.androidsdk.plugins.realtimeui.inline.MessageRenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIManager implements EventListener {

    private static final String TAG = "UIManager";

    /**
     * Single shared instance, created lazily by getInstance and reused by the static registration
     * helpers.
     */
    private static UIManager instance;

    /**
     * Guards the show paths so the busy check and the hand-off to the renderer or presenter happen
     * as one step.
     */
    private final Object lock = new Object();
    /**
     * Onboarding steps per uuid, in ascending order of their "step" value, filled by
     * parseOnboardingConfig and read when an ONBOARDING event arrives.
     */
    private final HashMap<String, ArrayList<InlineMessage>> onboardingConfigs = new HashMap<>();

    /**
     * The two showing flags are read by isIdle and by the busy checks. Both are cleared when
     * checkRotation sees a new rotation. shutdown sets both to true so non-passive messages are
     * refused until init clears them.
     */
    private boolean inAppShowing = false;
    private boolean inlineShowing = false;
    /**
     * Updated by system_events: only the event name FOREGROUND sets it true, and every other
     * system event name sets it false.
     */
    private boolean inForeground = true;

    /**
     * Last non-empty viewId seen in a clt_events additional_info, keyed by event name.
     */
    private final ConcurrentHashMap<String, String> viewIds = new ConcurrentHashMap<>();
    /**
     * SDK version passed to init, compared against each UI's min_version.
     */
    private int sdkVersion;
    private OnBeforeShowListener beforeShowListener;
    /**
     * Merged additional_info per event name. Keys that repeat across events become JSON arrays
     * through accumulate.
     */
    private final ConcurrentHashMap<String, JSONObject> additionalInfo = new ConcurrentHashMap<>();
    private WeakReference<Context> contextRef = null;
    /**
     * Integer.MAX_VALUE marks that no rotation has been recorded yet.
     */
    private int lastRotation = Integer.MAX_VALUE;
    private ApxActionCallbacks actionCallbacks = null;
    private final HashMap<String, InlineMessage> inlineMessages = new HashMap<>();
    private final HashMap<String, InAppMessage> inAppMessages = new HashMap<>();
    /**
     * meta.attr of each config item by uuid, merged into every event that logMessageEvent logs for
     * that message id.
     */
    private final HashMap<String, JSONObject> messageAttributes = new HashMap<>();
    private final MessageRenderer renderer = new MessageRenderer();
    private final InAppPresenter inAppPresenter = new InAppPresenter();
    // Per message uuid: index 0 holds the frequency count, index 1 the shown count
    private final ConcurrentHashMap<String, SparseIntArray> shownCounts = new ConcurrentHashMap<>();

    private UIManager() {
    }

    /**
     * Replaces any earlier listener on the singleton. UIManager itself only hands it back through
     * getOnBeforeShowListener.
     */
    public static void registerOnBeforeShowListener(OnBeforeShowListener onBeforeShowListener) {
        UIManager uiManager = UIManager.getInstance();
        uiManager.beforeShowListener = onBeforeShowListener;
    }

    public static void setApxActionCallbacks(ApxActionCallbacks callbacks) {
        UIManager uiManager = UIManager.getInstance();
        uiManager.setActionCallback(callbacks);
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }

    /**
     * Returns the HTML rendered for the given inline message
     *
     * @param inlineMessage InlineMessage queried
     * @return String representing the HTML page
     */
    public String getMessageHtml(InlineMessage inlineMessage) {
        return renderer.getHtml(inlineMessage);
    }

    /**
     * Returns 0 when the uuid has no entry or the index is absent. For an unknown uuid, both the
     * frequency and the shown count read as 0.
     */
    private int getCount(String uuid, int index) {
        if (this.shownCounts.containsKey(uuid)) {
            SparseIntArray counts = this.shownCounts.get(uuid);
            if (counts != null) {
                return counts.get(index, 0);
            }
        }
        return 0;
    }

    private void setActionCallback(ApxActionCallbacks callback) {
        this.actionCallbacks = callback;
    }

    /**
     * Reads from additionalInfo as merged by onEvent. If the value has become an array, the last
     * element is returned, which is the value from the most recent event. For example, values "a"
     * then "b" for the same key are stored as ["a","b"], and "b" is returned. Returns null for an
     * unknown event or key, an empty array, or a JSONException.
     */
    public String getAdditionalValue(String eventName, String key) {
        if (this.additionalInfo.containsKey(eventName)) {
            JSONObject object = this.additionalInfo.get(eventName);
            if (object != null && object.has(key)) {
                try {
                    Object value = object.get(key);
                    if (!(value instanceof JSONArray)) {
                        return object.getString(key);
                    } else {
                        JSONArray array = ((JSONArray) value);
                        if (array.length() > 0) {
                            return array.getString(array.length() - 1);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Must run before events can arrive, since it registers the listener. Only a weak reference to
     * the context is kept, so once that context is collected, checkRotation's lookup fails and is
     * ignored.
     */
    public void init(Context context, int sdk) {
        this.sdkVersion = sdk;
        SDKController controller = SDKController.getInstance();
        controller.registerToEvent("DROP", this);
        controller.registerToEvent("IN_APP", this);
        controller.registerToEvent("PRE_IN_APP", this);
        controller.registerToEvent("IN_LINE", this);
        controller.registerToEvent("ONBOARDING", this);
        controller.registerToEvent("system_events", this);
        controller.registerToEvent("clt_events", this);
        this.renderer.initialize();
        this.inAppPresenter.initialize();
        // Clears both flags, undoing the true/true state that shutdown leaves behind.
        this.inAppShowing = inlineShowing = false;
        contextRef = new WeakReference<>(context);
    }

    /*
     * Removes cached files of the message from application files directory
     * Condition: Cleared only if shownCnt >= frequency(count) else will not be cleared
     * */
    public void clearGraphicsCache(String uuid) {
        // Compares the shown count (index 1) with the frequency count (index 0). For example, with
        // frequency 3, files are kept after two shows and deleted once the third show makes 3 >=
        // 3. An unknown uuid reads 0 >= 0, so its files are deleted.
        if (this.getCount(uuid, 1) >= this.getCount(uuid, 0)) {
            String path = SDKController.getInstance().getFilesDirPath();
            File f = new File(path);
            // listFiles returns null when the path is not a readable directory, and the null check
            // skips deletion in that case.
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith("apx_sgr_" + uuid)) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void setShowing(String displayType, boolean showing) {
        // Only IN_APP and IN_LINE change a flag, and other strings are ignored. A null displayType
        // throws NullPointerException in the string switch.
        switch (displayType) {
            case "IN_APP": {
                this.inAppShowing = showing;
                break;
            }
            case "IN_LINE": {
                this.inlineShowing = showing;
                break;
            }
        }
    }

    public String getViewId(String eventName) {
        return this.viewIds.get(eventName);
    }

    public boolean isIdle() {
        return !this.inAppShowing && !this.inlineShowing;
    }

    public InAppMessage getInAppMessage(String id) {
        if (this.inAppMessages.containsKey(id)) {
            return this.inAppMessages.get(id);
        }
        return null;
    }

    /**
     * Clears only the data gathered from clt_events. Parsed messages, counts and attributes stay.
     */
    public void clearCaches() {
        this.additionalInfo.clear();
        this.viewIds.clear();
    }

    /**
     * A uuid never parsed by parseConfigItem gets a new entry with frequency 0, so
     * clearGraphicsCache would then delete its files after one show. For a parsed uuid with
     * frequency 3 and shown 1, the shown count becomes 2.
     */
    public void incrementShownCount(String uuid) {
        SparseIntArray sparseIntArray = this.shownCounts.containsKey(uuid) ? this.shownCounts.get(uuid) : null;
        if (sparseIntArray == null) {
            sparseIntArray = new SparseIntArray();
            sparseIntArray.put(0, 0);
            sparseIntArray.put(1, 0);
        }
        sparseIntArray.put(1, sparseIntArray.get(1, 0) + 1);
        this.shownCounts.put(uuid, sparseIntArray);
    }

    public void logEvent(String eventName, String id, String messageName) {
        Attributes attributes = new Attributes();
        this.logMessageEvent(eventName, id, messageName, attributes);
    }

    /**
     * Same as logEvent but adds the onboarding step number as the "step" attribute.
     */
    public void logStepEvent(String eventName, String id, String messageName, int step) {
        Attributes attributes = new Attributes();
        attributes.putAttribute("step", step);
        this.logMessageEvent(eventName, id, messageName, attributes);
    }

    /**
     * Same as logEvent but adds the gesture name as "gesture_type".
     */
    public void logGestureEvent(String eventName, String id, String messageName, String gestureName) {
        Attributes attributes = new Attributes();
        attributes.putAttribute("gesture_type", gestureName);
        this.logMessageEvent(eventName, id, messageName, attributes);
    }

    /**
     * Puts id and message_name first, then merges the message's meta.attr. Only the four
     * shown/dismissed event names trigger dispatchAfterAction. Other names, such as
     * apx_inapp_show_failed, are only logged.
     */
    private void logMessageEvent(String eventName, String id, String messageName, Attributes attributes) {
        attributes.putAttribute("id", id);
        attributes.putAttribute("message_name", messageName);
        if (this.messageAttributes.get(id) != null) {
            attributes.putAttributes(this.messageAttributes.get(id));
        }
        SDKController.getInstance().logAppEvent(null, eventName, attributes);
        boolean shown = eventName.equals("inapp_shown") || eventName.equals("inline_shown");
        boolean dismissed = eventName.equals("inapp_dismissed") || eventName.equals("inline_dismissed");
        if (shown) {
            this.dispatchAfterAction(true, eventName, id, messageName);
        }
        if (dismissed) {
            this.dispatchAfterAction(false, eventName, id, messageName);
        }
    }

    /**
     * Deregisters the same seven event types that init registers. Setting both flags to true makes
     * isIdle return false and blocks non-passive messages until init runs again.
     */
    void shutdown() {
        SDKController controller = SDKController.getInstance();
        controller.deregisterFromEvent("DROP", this);
        controller.deregisterFromEvent("IN_APP", this);
        controller.deregisterFromEvent("PRE_IN_APP", this);
        controller.deregisterFromEvent("IN_LINE", this);
        controller.deregisterFromEvent("ONBOARDING", this);
        controller.deregisterFromEvent("system_events", this);
        controller.deregisterFromEvent("clt_events", this);
        this.inAppShowing = inlineShowing = true;
        this.renderer.release();
        this.inAppPresenter.release();
    }

    public ApxActionCallbacks getApxActionCallback() {
        return this.actionCallbacks;
    }

    public OnBeforeShowListener getOnBeforeShowListener() {
        return this.beforeShowListener;
    }

    @Override
    public void onEvent(BaseIxtelinEvent baseIxtelinEvent) {
        try {
            JSONObject object = baseIxtelinEvent.getJSONData();
            String eventType = baseIxtelinEvent.getEventType();
            int i = -1;
            switch (eventType) {
                case "DROP":
                    i = 0;
                    break;
                case "IN_APP":
                    i = 2;
                    break;
                case "IN_LINE":
                    i = 3;
                    break;
                case "PRE_IN_APP":
                    i = 1;
                    break;
                case "ONBOARDING":
                    i = 4;
                    break;
                case "system_events":
                    i = 5;
                    break;
                case "clt_events":
                    i = 6;
                    break;
            }
            String messageUuid;
            switch (i) {
                case 0:
                    break;
                case 2:
                    // Each uuid is matched only against the map for its own display type, so an
                    // inline uuid sent as IN_APP is logged as not found.
                    messageUuid = object.getString("uuid");
                    if (this.inAppMessages.containsKey(messageUuid)) {
                        this.showInAppIfAllowed(this.inAppMessages.get(messageUuid));
                    } else {
                        Logger.e(TAG, "Failed to find the Message with id: " + messageUuid, null);
                    }
                    break;
                case 3:
                    messageUuid = object.getString("uuid");
                    if (this.inlineMessages.containsKey(messageUuid)) {
                        this.showInline(this.inlineMessages.get(messageUuid));
                    } else {
                        Logger.e(TAG, "Failed to find the Message with id: " + messageUuid, null);
                    }
                    break;
                case 4:
                    messageUuid = object.getString("uuid");
                    if (this.onboardingConfigs.containsKey(messageUuid)) {
                        this.showOnboardingList(this.onboardingConfigs.get(messageUuid));
                    } else {
                        Logger.e(TAG, "Failed to find the Message with id: " + messageUuid, null);
                    }
                    break;
                case 5: {
                    // Any system event whose name is not FOREGROUND counts as background, and
                    // showInAppIfAllowed then refuses in-app messages.
                    this.inForeground = (baseIxtelinEvent.getEventName().equals("FOREGROUND"));
                    break;
                }
                case 6: {
                    JSONObject eventJson = baseIxtelinEvent.getJSONData();
                    // optJSONObject returns null when additional_info is missing or not an object,
                    // and the event is then ignored.
                    JSONObject additionalInfo = eventJson.optJSONObject("additional_info");
                    if (additionalInfo != null) {
                        String eventName = baseIxtelinEvent.getEventName();
                        String viewId = additionalInfo.optString("viewId");
                        if (!TextUtils.isEmpty(viewId)) {
                            this.viewIds.put(eventName, viewId);
                        }
                        // Merging example: stored {"k":"a"} plus a new {"k":"b","m":1} gives
                        // {"k":["a","b"],"m":1}, because accumulate turns a repeated key into an
                        // array or appends to one it already holds.
                        if (this.additionalInfo.containsKey(eventName)) {
                            JSONObject object1 = this.additionalInfo.get(eventName);
                            if (object1 == null) {
                                object1 = new JSONObject();
                            }
                            Iterator<String> iterator = additionalInfo.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                object1.accumulate(key, additionalInfo.get(key));
                            }
                            additionalInfo = object1;
                        }
                        // With no earlier entry for this event name, the incoming object is stored
                        // as it is.
                        this.additionalInfo.put(eventName, additionalInfo);
                    }
                    break;
                }
                case 1:
                    // Not being implemented
                    break;
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * The first step's display type and message name stand for the whole onboarding list.
     */
    private void showOnboardingList(ArrayList<InlineMessage> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        BaseMessage inlineMessage = list.get(0);
        this.showHelperMessages(list, inlineMessage.getDisplayType(), inlineMessage.getMessageName());
    }

    private void showHelperMessages(ArrayList<InlineMessage> messages, String displayType, String messageName) {
        if (messages.size() == 0) {
            return;
        }

        synchronized (this.lock) {
            // Runs before the busy check so that a rotation first clears flags left over from a
            // message shown in the old orientation.
            this.checkRotation();

            // A passive_nudge style skips the busy check. Only the first message's style decides
            // this for the whole list.
            if (!messages.get(0).getStyle().equals("passive_nudge") && (this.inAppShowing || this.inlineShowing)) {
                Logger.e(TAG, "A helper message is already being shown", null);
                return;
            }

            this.renderer.showOnboarding(messages, displayType, messageName);
        }
    }

    private void showInAppIfAllowed(InAppMessage message) {
        synchronized (this.lock) {
            // In the background the message is not shown. The IN_APP flag is cleared and a failure
            // event with the reason is logged. That event name is neither shown nor dismissed, so
            // no callback fires.
            if (!this.inForeground) {
                this.setShowing("IN_APP", false);
                Attributes attributes = new Attributes();
                attributes.putAttribute("reason", "App is in background");
                this.logMessageEvent("apx_inapp_show_failed", message.getId(), message.getName(), attributes);
                return;
            }

            this.checkRotation();

            if (this.inAppShowing || this.inlineShowing) {
                Logger.e(TAG, "A helper message is already being shown", null);
                return;
            }

            // The IN_APP flag is only set once showInApp is reached, which happens after every
            // script has been evaluated.
            this.prepareInApp(message);
        }
    }

    /**
     * Resets the HTML from the template, so placeholders filled for an earlier show are present
     * again. Scripts run one at a time: each result replaces "apx_evaluate(key)" and then starts
     * the next key's script. For example, with keys ["a","b"], script "a" returning "10" turns
     * apx_evaluate(a) into 10, then script "b" runs, and after it showInApp is called.
     */
    private void prepareInApp(final InAppMessage message) {
        message.setHtml(message.getTemplateHtml());
        String html = message.getHtml();
        if (message.hasScripts()) {
            final JSONObject content = message.getScriptConfig();
            final ContextEvaluator evaluator = ContextEvaluator.getInstance();
            try {
                final JSONObject vmap = content.optJSONObject("vmap");

                final JSONArray keys = content.getJSONArray("keys");
                final int keyCount = keys.length();
                // A template with placeholders but no keys is dropped without being shown.
                if (html.contains("apx_evaluate") && keyCount == 0) {
                    Logger.e(TAG, "HTML contains scripts but length is zero", null);
                    return;
                }
                // A one-element array, so the anonymous listener can advance the position between
                // asynchronous callbacks.
                final int[] index = new int[]{0};
                ExecutionListener scriptListener = new ExecutionListener() {
                    @Override
                    public void onAfterExecute(Object result, boolean isError) {
                        // An error or a non-String result stops the chain. The message is not
                        // shown and no showing flag is set.
                        if (isError || !(result instanceof String)) {
                            Logger.e(TAG, "InApp: Failed to evaluate script", null);
                            return;
                        }
                        String res = String.valueOf(result);
                        try {
                            String key = keys.getString(index[0]);
                            String wrapExpr = "apx_evaluate(" + key + ")";
                            String updatedHtml = message.getHtml();
                            updatedHtml = updatedHtml.replace(wrapExpr, res);
                            message.setHtml(updatedHtml);
                            if ((index[0] + 1) < keyCount) {
                                index[0] += 1;
                                String script = content.getString(keys.getString(index[0]));
                                // Passing this reuses the same listener, so its index keeps
                                // advancing through the keys.
                                evaluator.evaluateScript(script, vmap, this);
                            } else {
                                showInApp(message);
                            }
                        } catch (JSONException e) {
                            Logger.e(TAG, "InApp: Failed to show " + e.getMessage());
                        }
                    }
                };
                String script = content.getString(keys.getString(index[0]));
                evaluator.evaluateScript(script, vmap, scriptListener);
            } catch (JSONException e) {
                Logger.e(TAG, "InApp: Failed to show " + e.getMessage());
            }
        } else {
            showInApp(message);
        }
    }

    /**
     * Messages that need the main thread are posted with zero delay, and exceptions from rendering
     * are only printed. Other messages are rendered on the calling thread while the lock is held.
     */
    private void showInline(final InlineMessage message) {
        if (message == null) return;
        synchronized (this.lock) {
            this.checkRotation();

            if (!message.getStyle().equals("passive_nudge") && (this.inAppShowing || this.inlineShowing)) {
                Logger.e(TAG, "A helper message is already being shown", null);
                return;
            }
            if (message.rendersOnMainThread()) {
                SDKController.getInstance().dispatchToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            renderer.renderOnMainThread(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0);
            } else {
                this.renderer.render(message);
            }
        }
    }

    private void showInApp(final InAppMessage message) {
        // Set before the delayed dispatch, so other non-passive requests are refused during the
        // show delay. It is cleared if there is no current activity or the presenter throws.
        setShowing("IN_APP", true);
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ContextEvaluator.getInstance().getCurrentActivity();
                    if (activity != null) {
                        inAppPresenter.show(activity, message);
                    } else {
                        UIManager.this.setShowing("IN_APP", false);
                        Logger.e(TAG, "Current activity is null", null);
                    }
                } catch (Exception e) {
                    SDKController.getInstance().logException("IN_APP_SHOWN_FAILED", e);
                    e.printStackTrace();
                    UIManager.this.setShowing("IN_APP", false);
                }
            }
        };
        SDKController.getInstance().dispatchToMainThread(uiTask, message.getShowDelay());
    }

    /**
     * A uuid that is already stored is rejected. UIs are sorted by "step", with a missing step
     * counting as 0, and then renumbered 1..n by sorted position. For example, steps [3,1] become
     * 1 and 2, in that order. A failed version check or a failed parse removes the partly built
     * list.
     */
    private boolean parseOnboardingConfig(String uuid, String name, JSONObject config) throws JSONException {
        if (this.onboardingConfigs.containsKey(uuid)) {
            Logger.e(TAG, "Config with same ID already exists", null);
            return false;
        }
        JSONObject terminateInfo = config.getJSONObject("terminate_info");
        boolean isAutoDismiss = terminateInfo.getBoolean("auto_dismiss");
        long backdropTimeOut = terminateInfo.getLong("duration");
        JSONArray jsonArray = config.getJSONArray("uis");
        int len = jsonArray.length();
        if (len > 0) {
            ArrayList<JSONObject> jsonObjects = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject uiObject = jsonArray.getJSONObject(i);
                jsonObjects.add(uiObject);
            }
            Collections.sort(jsonObjects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject, JSONObject t1) {
                    // Collections.sort is stable, so UIs with equal steps keep their array order.
                    return Integer.compare(jsonObject.optInt("step"), t1.optInt("step"));
                }
            });
            ArrayList<InlineMessage> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject uiObject = jsonObjects.get(i);
                int minVersion = uiObject.optInt("min_version", -1);
                if (minVersion > 0 && this.sdkVersion < minVersion) {
                    Logger.e(TAG, "Minimum version check failed", null);
                    this.onboardingConfigs.remove(uuid);
                    return false;
                }
                String styling = uiObject.getString("display_type");
                if (styling.equals("inline")) {
                    InlineMessage inlineMessage = new InlineMessage();
                    final int stepNumber = i + 1;
                    inlineMessage.setStep(stepNumber);
                    if (inlineMessage.parse(uiObject, uuid, name)) {
                        inlineMessage.setOnboarding(true);
                        inlineMessage.setPosition(stepNumber);
                        // Uses the terminate_info duration when auto_dismiss is true, and -1
                        // otherwise.
                        inlineMessage.setDismissDuration(isAutoDismiss ? backdropTimeOut : -1L);
                        list.add(inlineMessage);
                        // The same list object is stored after each step, so the map holds the
                        // steps parsed so far.
                        this.onboardingConfigs.put(uuid, list);
                    } else {
                        Logger.e(UIManager.TAG, "Failed to parse config item: " + uuid, null);
                        this.onboardingConfigs.remove(uuid);
                        return false;
                    }
                } else {
                    // Only inline steps are accepted. A step of any other type ends parsing, and
                    // steps already stored stay in the map.
                    Logger.e(TAG, "Other types are not allowed", null);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Frequency and shown counts are stored before the version check, so they exist even for a
     * message rejected by min_version. IN_APP and passive-nudge messages are stored through
     * restoreMap. Other inline messages are stored directly in inlineMessages.
     */
    private boolean parseConfigItem(String displayType, String name, JSONObject json) throws JSONException {
        String uuid = json.getString("_id");
        JSONObject terminateInfo = json.getJSONObject("terminate_info");
        boolean isAutoDismiss = terminateInfo.getBoolean("auto_dismiss");
        long backdropTimeOut = terminateInfo.getLong("duration");
        JSONObject meta = json.getJSONObject("meta");
        JSONObject frequency = json.optJSONObject("frequency");
        // Defaults to a frequency count of 1 when "frequency" or its "count" is absent.
        int count = 1;
        if (frequency != null) {
            count = frequency.optInt("count", 1);
        }
        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(0, count);
        // The shown count starts from the count ContextEvaluator already holds for this uuid, not
        // from 0.
        sparseIntArray.put(1, ContextEvaluator.getInstance().getShownCountForUuid(uuid, false));
        this.shownCounts.put(uuid, sparseIntArray);
        JSONObject ui = json.getJSONObject("ui");
        int minVersion = ui.optInt("min_version", -1);
        if (minVersion > 0 && this.sdkVersion < minVersion) {
            Logger.e(TAG, "Minimum version check failed", null);
            return false;
        }
        boolean parsed = false;
        Object message = null;
        // A raw HashMap, so one variable can point at either the in-app or the inline map.
        HashMap restoreMap = null;
        switch (displayType) {
            case "IN_APP": {
                InAppMessage inAppMessage = new InAppMessage();
                message = inAppMessage;
                parsed = inAppMessage.parse(ui, uuid, name);
                if (parsed) {
                    if (isAutoDismiss) {
                        inAppMessage.setDismissDuration(backdropTimeOut);
                    } else {
                        inAppMessage.setDismissDuration(-1L);
                    }
                }
                restoreMap = this.inAppMessages;
                break;

            }
            case "IN_LINE": {
                // optString yields an empty string when config_type is missing, so the walkthrough
                // comparison below cannot hit a null.
                String type = meta.optString("config_type");
                String style = ui.getString("display_type");
                boolean isWebView = ui.optBoolean("is_wv", false);
                if (!style.equals("passive_nudge")) {
                    final InlineMessage inlineMessage = new InlineMessage();
                    if (inlineMessage.parse(ui, uuid, name)) {
                        if (isAutoDismiss) {
                            inlineMessage.setDismissDuration(backdropTimeOut);
                        } else {
                            inlineMessage.setDismissDuration(-1L);
                        }
                        if (type.equals("walkthrough")) {
                            inlineMessage.markAsWalkthrough();
                        }
                        inlineMessage.setWebView(isWebView);
                        // Web-view inline messages keep the whole ui object and start preloading
                        // their URL during parsing.
                        if (isWebView) {
                            inlineMessage.setWebViewConfig(ui);
                            inlineMessage.setWebViewTag(ui.getString("wv_tag"));
                            renderer.preloadUrl(ui.getString("url"));
                        }
                        this.inlineMessages.put(uuid, inlineMessage);
                    }
                } else {
                    PassiveNudge passiveNudge = new PassiveNudge();
                    if (passiveNudge.parse(ui, uuid, name)) {
                        message = passiveNudge;
                        restoreMap = this.inlineMessages;
                    }
                }
                parsed = true;
                break;
            }
        }

        if (parsed && message != null) {
            restoreMap.put(uuid, message);
        }
        return parsed;
    }

    /**
     * Items with enabled=false are skipped. "enabled" and "_id" are read outside the try, so a
     * JSONException from them goes to the caller and stops processing of later items. Other
     * per-item JSON errors are printed, and the loop continues.
     */
    public void parseConfig(JSONObject config) throws JSONException {
        JSONArray array = config.getJSONArray("configs");
        for (int i = 0; i < array.length(); i++) {
            boolean parsed = false;
            String uuid = null;
            JSONObject jsonObject = array.getJSONObject(i);
            boolean isDisabled = !jsonObject.getBoolean("enabled");
            if (isDisabled) {
                Logger.e(TAG, "Disabled UI", null);
                continue;
            }
            uuid = jsonObject.getString("_id");
            try {
                JSONObject meta = jsonObject.getJSONObject("meta");
                String displayType = meta.getString("type");
                String name = meta.getString("name");
                // Uses optJSONObject and optJSONArray, so an item with only "ui" or only "uis" is
                // accepted when that entry is not empty.
                JSONObject uiJson = jsonObject.optJSONObject("ui");
                JSONArray uisJson = jsonObject.optJSONArray("uis");
                if (((uiJson != null && uiJson.length() > 0) || (uisJson != null && uisJson.length() > 0))
                        && !meta.optBoolean("only_context")) {
                    JSONObject attr = meta.optJSONObject("attr");
                    if (attr != null && attr.length() > 0) {
                        // Attributes are stored before the item is parsed, so they remain even
                        // when parsing fails.
                        messageAttributes.put(uuid, attr);
                    }
                    if (displayType.equals("ONBOARDING")) {
                        parsed = parseOnboardingConfig(uuid, name, jsonObject);
                    } else {
                        parsed = parseConfigItem(displayType, name, jsonObject);
                    }
                } else {
                    Logger.i(TAG, "Ignoring OnlyContext type");
                    parsed = false;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                parsed = false;
            }

            if (!parsed) {
                Logger.w(TAG, "Failed to parseConfig config item: " + uuid);
            }
        }
        Logger.i(TAG, "Initialized UI Manager");
    }

    public void removeMessage(String type, String uuid) {
        // Only uuids in inlineMessages, which also holds passive nudges, are passed on to the
        // renderer.
        if (this.inlineMessages.containsKey(uuid)) {
            this.renderer.removeMessage(type, uuid);
        }
    }

    /**
     * The first successful call records the current rotation. A later change, such as 0 to 1 when
     * the device turns to landscape, records the new value and clears both showing flags. Any
     * exception, including a null context before init or after collection, leaves the state
     * unchanged.
     */
    private void checkRotation() {
        try {
            WindowManager winMgr = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
            int rotation = winMgr.getDefaultDisplay().getRotation();
            if (lastRotation == Integer.MAX_VALUE) {
                lastRotation = rotation;
            }
            if (rotation != lastRotation) {
                lastRotation = rotation;
                inlineShowing = false;
                inAppShowing = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the main thread with zero delay. The callbacks are read when the task runs, so if
     * none are set, nothing is called. The event name decides the type reported: inapp_shown and
     * inapp_dismissed report in-app, and the other shown/dismissed names report inline. Exceptions
     * are logged under "tCbk".
     */
    private void dispatchAfterAction(final boolean isShown, final String type, final String messageId, final String messageName) {
        final SDKController controller = SDKController.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean isInApp = isShown ? type.equals("inapp_shown") : type.equals("inapp_dismissed");
                    if (actionCallbacks != null) {
                        String messageType = isInApp ? "in-app" : "inline";
                        Bundle bundle = new Bundle();
                        bundle.putString("type", messageType);
                        bundle.putString("id", messageId);
                        bundle.putString("name", messageName);
                        if (isShown) {
                            actionCallbacks.onAfterShowAction(bundle);
                        } else {
                            actionCallbacks.onAfterDismissAction(bundle);
                        }
                    }
                } catch (Exception e) {
                    controller.logException("tCbk", e);
                }
            }
        };
        controller.dispatchToMainThread(runnable, 0);
    }
}

/*
 * Process-wide SDK state object reached through getInstance(), plus static entry points that act
 * on that shared instance. Events go out through submitEvent to a SendEventTask on TaskExecutor,
 * while track and startStudy pass through Track.trackEvent; startStudy also builds a StudySession,
 * attaches its scroll listener and shows it. setStudyStyles writes validated colors, element
 * styles and spacing arrays into static StringUtils fields, so styles stay in effect across calls
 * until they are overwritten. setLocale, setDisabled and postCallback change flags, stored
 * preferences and main-thread callbacks, and initDatabase lazily opens the Room store with the
 * chained migrations from version 1 to 7.
 */
package so.plotline.insights;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.plotline.insights.Database.UserDatabase;
import so.plotline.insights.Database.SendEventTask;
import so.plotline.insights.Database.PreferenceStore;
import so.plotline.insights.Database.WidgetUpdateTask;
import so.plotline.insights.Helpers.DebugHelper;
import so.plotline.insights.Helpers.JsonHelper;
import so.plotline.insights.Helpers.StringUtils;
import so.plotline.insights.Listeners.PlotlineEventsListener;
import so.plotline.insights.Listeners.PlotlineRedirectListener;
import so.plotline.insights.Models.ElementStyle;
import so.plotline.insights.Models.TriggerIndex;
import so.plotline.insights.Models.UserState;
import so.plotline.insights.Models.InAppIndex;
import so.plotline.insights.Models.UserIdentity;
import so.plotline.insights.Models.PushIndex;
import so.plotline.insights.Models.Sessions;
import so.plotline.insights.Tasks.StudyScrollListener;
import so.plotline.insights.Tasks.StudySession;
import so.plotline.insights.Tasks.TaskDispatcher;
import so.plotline.insights.Tasks.TaskExecutor;
import so.plotline.insights.Tasks.TaskQueue;

public class Plotline {
    /**
     * Shared instance created by getInstance() on first use; the static methods below read and
     * write state through it rather than through a reference passed to them.
     */
    public static Plotline instance;
    public String apiKey = "";
    public String apiBaseUrl = "https://api.plotline.so";

    public Boolean isLoggingEnabled = false;
    public Boolean isSessionActive = false;
    /**
     * isSuspended() combines isPaused and isDisabled and unboxes both, so these Boolean fields
     * must stay non-null; setDisabled is the shown writer of isDisabled.
     */
    public Boolean isPaused = false;
    public Boolean isDisabled = false;
    public Boolean isSdkReady = false;
    public Boolean isAutoTrackEnabled = true;
    public Boolean isStyleEnabled = true;
    public Boolean isDebugMode = false;
    public boolean isInitialized = false;
    public boolean isSdkStarted = false;

    /**
     * Source of the current activity for getCurrentActivity() and getFragments(); both return null
     * while this field or its activity is unset.
     */
    public ActivityCallback activityCallback;
    /**
     * Null until initDatabase runs; after that it is never replaced, because initDatabase returns
     * early once it is set.
     */
    public UserDatabase database;
    public TaskDispatcher taskRunner;

    public final UserIdentity metrics = new UserIdentity();
    public final Sessions sessions = new Sessions();

    /**
     * Defaults to "en"; setLocale overwrites it and also sends and stores the new value.
     */
    public String locale = "en";
    public Set seenStudyIds = new HashSet();
    public Set dismissedIds = new HashSet();
    public HashMap userAttributes = new HashMap();

    public String currentStudyState = "NONE";
    public Set pendingIds = new HashSet();
    public Set shownStudyIds = new HashSet();
    /**
     * impressionCount grows only in incrementImpressions, and only while visibleScreenCount is
     * non-zero.
     */
    public int visibleScreenCount = 0;
    public int impressionCount = 0;
    public Set savedStudyIds = new HashSet();
    public Set tappedIds = new HashSet();

    public final TriggerIndex sessionState = new TriggerIndex();
    public final InAppIndex screenState = new InAppIndex();
    public final PushIndex cache = new PushIndex();

    public ArrayList studyQueue = new ArrayList();
    public final ArrayList eventQueue = new ArrayList();
    public ArrayList pendingEvents = new ArrayList();
    public ArrayList activeStudies = new ArrayList();
    public JSONObject userProperties = new JSONObject();
    public final ArrayList listeners = new ArrayList();
    public final StringUtils styles = new StringUtils();
    public int currentSlideIndex = -1;
    public Boolean isLoaded = false;
    public String currentScreenName = "";
    public String currentStudyId = "";
    public String renderMode = "NATIVE";

    public UserState userState;
    /**
     * Assigned by startStudy; setDisabled clears its trackedItems when the SDK is disabled.
     */
    public StudySession studySession;
    public TaskQueue taskQueue;
    /**
     * Told of each study start before the study is tracked or shown; null means no notification.
     */
    public PlotlineCallbacks.StudyListener studyCallback = null;
    public final HashMap eventCounts = new HashMap();
    public final HashSet activeTriggers = new HashSet();
    public List pendingRequests = new ArrayList();
    public WidgetUpdateTask.EventRecord lastRecord = null;
    /**
     * Receives a "Study Shown" event on the main thread from startStudy when non-null.
     */
    public PlotlineEventsListener eventsListener = null;
    public PlotlineRedirectListener redirectListener = null;
    public JSONObject lastInitData = null;

    public long pollIntervalMs = 1000;
    public long retryDelayMs = 500;
    public int initRetryCount = 0;

    public final ConcurrentHashMap pendingStudyTimers = new ConcurrentHashMap();
    public final ConcurrentHashMap lastShownTimes = new ConcurrentHashMap();

    public Plotline() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Plotline getInstance() {
        if (instance == null) {
            instance = new Plotline();
        }
        return instance;
    }

    /**
     * Null events are dropped; any other event is wrapped in a SendEventTask and handed to
     * TaskExecutor.execute.
     */
    public static void submitEvent(JSONObject event) {
        if (event == null) {
            return;
        }
      TaskExecutor.execute(new SendEventTask(event));
    }

    /**
     * Copies a style JSON into static StringUtils fields in two passes. The first pass matches
     * each key whose string value passes StringUtils.isValidColor against the known color names,
     * so unknown keys and invalid colors are ignored. The second pass reads nested element styles,
     * two integer sizes and float arrays for margins and paddings. A JSONException on one key
     * skips only that key in the first pass, but any exception in the second pass stops the rest
     * of that pass.
     */
    public static void setStudyStyles(JSONObject styles) {
        if (styles == null) {
            return;
        }

        Iterator iterator = styles.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Each key has its own try, so a value that getString cannot read as a string skips
            // just that key and the loop goes on.
            try {
                String value = styles.getString(key);
                if (StringUtils.isValidColor(value)) {
                    switch (key) {
                        case "background":
                            StringUtils.background = value;
                            break;
                        case "description":
                            StringUtils.description = value;
                            break;
                        case "title":
                            StringUtils.title = value;
                            break;
                        case "optionText":
                            StringUtils.optionText = value;
                            break;
                        case "optionBackground":
                            StringUtils.optionBackground = value;
                            break;
                        case "optionBorder":
                            StringUtils.optionBorder = value;
                            break;
                        case "buttonBackground":
                            StringUtils.buttonBackground = value;
                            break;
                        case "buttonText":
                            StringUtils.buttonText = value;
                            break;
                        case "progressValue":
                            StringUtils.progressValue = value;
                            break;
                        case "progressBackground":
                            StringUtils.progressBackground = value;
                            break;
                        case "asteriskColor":
                            StringUtils.asteriskColor = value;
                            break;
                        case "disabledButtonBackground":
                            StringUtils.disabledButtonBackground = value;
                            break;
                        case "disabledButtonText":
                            StringUtils.disabledButtonText = value;
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (styles.has("studyTitleStyle")) {
                StringUtils.studyTitleStyle = new ElementStyle(styles.getJSONObject("studyTitleStyle"));
            }
            if (styles.has("studyDescriptionStyle")) {
                StringUtils.studyDescriptionStyle = new ElementStyle(styles.getJSONObject("studyDescriptionStyle"));
            }
            if (styles.has("studyOptionStyle")) {
                StringUtils.studyOptionStyle = new ElementStyle(styles.getJSONObject("studyOptionStyle"));
            }
            // Option style colors that are left empty fall back to the flat optionBackground and
            // optionText colors from the first pass, so those two color keys also feed the element
            // style.
            ElementStyle optionStyle = StringUtils.studyOptionStyle;
            if (optionStyle == null || optionStyle.backgroundColor.isEmpty()) {
                StringUtils.studyOptionStyle.backgroundColor = StringUtils.optionBackground;
            }
            if (StringUtils.studyOptionStyle.textColor.isEmpty()) {
                StringUtils.studyOptionStyle.textColor = StringUtils.optionText;
            }
            if (styles.has("studyButtonStyle")) {
                StringUtils.studyButtonStyle = new ElementStyle(styles.getJSONObject("studyButtonStyle"));
            }
            // optInt gives 0 for an absent key, so these two sizes reset on every call; the arrays
            // below instead keep their earlier values when their key is absent.
            StringUtils.backgroundRadius = styles.optInt("backgroundRadius", 0);
            StringUtils.buttonWidth = styles.optInt("buttonWidth", 0);
            // Each JSON array is copied by index into an existing StringUtils float array. For
            // example [8, 4] writes only indexes 0 and 1 and leaves later entries as they were. An
            // array longer than the target throws ArrayIndexOutOfBoundsException, which the final
            // catch absorbs, and any later keys are then skipped.
            if (styles.has("buttonMargin")) {
                JSONArray values = styles.getJSONArray("buttonMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.buttonMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("buttonPadding")) {
                JSONArray values = styles.getJSONArray("buttonPadding");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.buttonPadding[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("optionMargin")) {
                JSONArray values = styles.getJSONArray("optionMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.optionMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("optionPadding")) {
                JSONArray values = styles.getJSONArray("optionPadding");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.optionPadding[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("descriptionMargin")) {
                JSONArray values = styles.getJSONArray("descriptionMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.descriptionMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("titleMargin")) {
                JSONArray values = styles.getJSONArray("titleMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.titleMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("progressMargin")) {
                JSONArray values = styles.getJSONArray("progressMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.progressMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("backgroundPadding")) {
                JSONArray values = styles.getJSONArray("backgroundPadding");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.backgroundPadding[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("contentMargin")) {
                JSONArray values = styles.getJSONArray("contentMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.contentMargin[i] = (float) values.getDouble(i);
                }
            }
            if (styles.has("closeButtonMargin")) {
                JSONArray values = styles.getJSONArray("closeButtonMargin");
                for (int i = 0; i < values.length(); i++) {
                    StringUtils.closeButtonMargin[i] = (float) values.getDouble(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null locale changes nothing. Otherwise the value is set on the instance, sent as a
     * {"locale": value} event through submitEvent, and saved under the key "locale" through
     * PreferenceStore, in that order.
     */
    public static void setLocale(Context context, String locale) {
        if (locale == null) {
            return;
        }

        Plotline.getInstance().locale = locale;

        try {
            // With a non-null key and a String value, put does not throw; the empty catch only
            // meets the checked JSONException.
            Plotline.submitEvent(new JSONObject().put("locale", locale));
        } catch (JSONException jsonException) {
            // Ignore
        }
      PreferenceStore.saveString(context, "locale", locale);
    }

    // Posts the callback to the main thread
    public static void postCallback(final com.reactnativeplotline.ReactNativeCallback callback) {
        try {
            // The Handler on the main Looper queues the wrapped runnable to run later on the UI
            // thread, whichever thread calls this method.
            new Handler(Looper.getMainLooper()).post(new com.lornetra.ActionRunnable(callback, 19));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is stored first. On disabling, ActivityCallback is reset and the current session's
     * tracked items are cleared, and then either "Plotline Disabled" or "Plotline Enabled" is sent
     * through JsonHelper.sendSdkEvent with two empty JSON objects.
     */
    public static void setDisabled(Boolean disabled) {
        try {
            Plotline instance = Plotline.getInstance();
            instance.isDisabled = disabled;

            if (disabled) {
                ActivityCallback.reset();
              StudySession studySession = instance.studySession;
                // The inner try lets the Disabled event still go out when studySession is null, as
                // it is until a session is assigned (startStudy does so).
                try {
                    studySession.trackedItems.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JsonHelper.sendSdkEvent("Plotline Disabled", new JSONObject(), new JSONObject());
            } else {
                JsonHelper.sendSdkEvent("Plotline Enabled", new JSONObject(), new JSONObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null names are ignored; otherwise the call goes to Track.trackEvent with a null first
     * argument and the attributes as given, which may be null.
     */
    public static void track(String eventName, JSONObject attributes) {
        if (eventName == null) {
            return;
        }

        Track.trackEvent(null, eventName, attributes);
    }

    // Starts a new study session for the given id and shows it on the activity
    public static void startStudy(Activity activity, String studyId) {
        if (studyId == null) {
            return;
        }

        // Ids are normalized to carry the "a:" prefix. For example, "123" and "a:123" both become
        // "a:123", and listeners and tracking only ever see the prefixed form.
        if (!studyId.startsWith("a:")) {
            studyId = "a:" + studyId;
        }

        Plotline instance = Plotline.getInstance();
        instance.currentStudyId = studyId;

      PlotlineCallbacks.StudyListener studyCallback = instance.studyCallback;
      if (studyCallback != null) {
        studyCallback.onStudyStarted(studyId);
      }

      if (studyId != null) {
        // The prefixed study id is tracked as an event name with no attributes.
        Track.trackEvent(null, studyId, null);
      }

      // A previous session, if any, is marked active before it is replaced. The new session starts
      // inactive, with timestamp 0 and an empty tracked set.
      if (instance.studySession != null) {
            instance.studySession.isActive = true;
        }

      StudySession session = new StudySession();
      session.trackedItems = new HashSet<>();
      session.isActive = false;
      session.timestamp = 0L;
      session.studyId = studyId;
      // The scroll listener holds the new session and is attached to the decor view of the current
      // activity, which may differ from the activity passed in. With no current activity, the
      // listener is created but never attached.
      StudyScrollListener scrollListener = session.scrollListener = new StudyScrollListener(session);

      Activity currentActivity = instance.getCurrentActivity();
      if (currentActivity != null) {
        try {
          currentActivity.getWindow().getDecorView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      instance.studySession = session;
      instance.studySession.show(activity);

      try {
        // The payload is built before posting. The listener is read from the singleton only when
        // the posted task runs, so a listener set or cleared before then is the one used.
        final JSONObject shown = new JSONObject(Collections.singletonMap("studyId", studyId));
        new Handler(Looper.getMainLooper()).post(() -> {
          PlotlineEventsListener listener = Plotline.getInstance().eventsListener;
          if (listener != null) {
            listener.onEvent("Study Shown", shown);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns null when there is no activity, an empty list when the activity is not a
     * FragmentActivity, and otherwise the support FragmentManager's fragments copied into a new
     * list.
     */
    public final ArrayList getFragments() {
        if (activityCallback == null || activityCallback.activity == null) {
            return null;
        }

        ArrayList fragments = new ArrayList();
        Activity activity = activityCallback.activity;
        if (activity != null) {
            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                fragments.addAll(fragmentManager.getFragments());
            }
        }

        return fragments;
    }

    public final Activity getCurrentActivity() {
        if (activityCallback != null) {
            Activity activity = activityCallback.activity;

            if (activity != null) {
                return activity;
            }
        }

        return null;
    }

    public final Boolean isSuspended() {
        if (isPaused || isDisabled) {
            return true;
        }

        return false;
    }

    /**
     * Counts an impression only while visibleScreenCount is non-zero and then refreshes
     * DebugHelper. An exception thrown by that refresh is swallowed, and the count keeps its
     * increment.
     */
    public final void incrementImpressions() {
        try {
            if (visibleScreenCount != 0) {
                impressionCount++;
                DebugHelper.update();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Being synchronized, together with the null check, makes concurrent first calls build the
     * database only once; every later call returns at once. Room gets the application context and
     * six chained migrations, so a store at any version from 1 to 6 is upgraded step by step
     * through version 7.
     */
    public final synchronized void initDatabase(Context context) {
        if (database != null) {
            return;
        }

        Migration1To2 v1To2 = new Migration1To2(1, 2);
        Migration2To3 v2To3 = new Migration2To3(2, 3);
        Migration3To4 v3To4 = new Migration3To4(3, 4);
        Migration4To5 v4To5 = new Migration4To5(4, 5);
        Migration5To6 v5To6 = new Migration5To6(5, 6);
        Migration6To7 v6To7 = new Migration6To7(6, 7);

        // The database file name is fixed, so every call opens the same store, and the migrations
        // upgrade that existing file in place.
        RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "event-db-4");
        builder.addMigrations(v1To2, v2To3, v3To4, v4To5, v5To6, v6To7);
        this.database = (UserDatabase) builder.build();
    }
}

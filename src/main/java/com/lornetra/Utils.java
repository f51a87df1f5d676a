/*
 * Static helpers shared by the app's native code: a lazily built Gson with a custom adapter for
 * resolved config data, order id parsing from a query string, and a user id lookup that prefers
 * the logged-in id over the device id. Further helpers block to download a worker config file,
 * report exceptions to Crashlytics, emit events to JavaScript and read a nested flag from server
 * config. The helpers that touch external services swallow failures and return a fallback value.
 * emitJsEvent sends its own failures through reportException.
 */
package com.lornetra;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.ArrayMap;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornetra.modules.configservice.entity.ResolvedConfigData;
import com.lornetra.modules.configservice.entity.ResolvedConfigDataAdapter;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String defaultText = "";
    public static final List messagingAppPackages = Arrays.asList("com.truecaller", "com.lanvedor", "com.google.android.gm", "com.lanvedor.w4b");

    /**
     * Null until getGson first runs, then holds the shared instance.
     */
    public static Gson cachedGson = null;

    public static Gson getGson() {
        // Built on the first call and reused afterwards, so the ResolvedConfigData adapter is
        // registered once and callers share one instance.
        if (cachedGson == null) {
            cachedGson = new GsonBuilder()
                    // Custom adapter for ResolvedConfigData
                    .registerTypeAdapter(ResolvedConfigData.class, new ResolvedConfigDataAdapter())
                    .create();
        }

        return cachedGson;
    }

    public static String extractOrderId(String query) {
        ArrayMap<String, String> keymap = new ArrayMap<>();
        // For a=1&orderId=42 the pairs become a→1 and orderId→42, and the method returns 42; the
        // query must be non-null for split to run.
        String[] queryArr = query.split("&");
        for (String param : queryArr) {
            String[] value = param.split("=");
            if (value.length > 1) {
                // Later duplicate keys overwrite earlier ones, and only the text between the first
                // and second '=' is kept, so orderId=a=b yields a.
                keymap.put(value[0], value[1]);
            } else {
                // A bare orderId with no '=' maps to an empty string, while an absent key makes
                // the final get return null.
                keymap.put(value[0], "");
            }
        }
        return keymap.get("orderId");
    }

    // Function to get user ID from SharedPreferences or Secure Settings
    public static String getUserId(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE);

            String isUserLoggedIn = sharedPreferences.getString("isUserLoggedIn", null);
            // The flag is stored as text, and parseBoolean accepts only true in any case, so any
            // other value skips the stored id.
            if (isUserLoggedIn != null && Boolean.parseBoolean(isUserLoggedIn)) {
                String userIdSharedPref = sharedPreferences.getString("userId", null);
                if (userIdSharedPref != null && !userIdSharedPref.isEmpty()) {
                    return userIdSharedPref;
                }
            }

            // Falls back to the device's ANDROID_ID when no usable logged-in id exists.
            String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (userId != null && !userId.isEmpty()) {
                return userId;
            }
        } catch (Exception exception) {
            // Suppress exception
        }
        // Reached when both sources are empty or any step threw, so callers get this fixed marker
        // string rather than null.
        return "user not found";
    }
    public static String fetchWorkerConfig() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://ik.imagekit.io/YOUR_IMAGEKIT_ID/production/app/images/WorkerConfig.json")
                .build();
        try {
            // execute blocks the calling thread until the response arrives, so this cannot run on
            // Android's main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers a non-2xx status, a missing body and any exception.
        return null;
    }

    public static void reportException(Throwable error) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Exceptions thrown while getting or using Crashlytics are caught, so a failed report
            // does not reach the caller.
            if (crashlytics != null) {
                crashlytics.recordException(error);
            }
        } catch (Exception crashlyticsError) {
            // Silently ignore when Crashlytics is not available
        }
    }

    // Emits an event to JS, reporting any failure to Crashlytics.
    public static void emitJsEvent(ReactContext context, String eventName, Object payload) {
        try {
            // Catches Throwable rather than Exception, so any failure while looking up the emitter
            // or emitting is reported instead of propagated.
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, payload);
        } catch (Throwable t) {
            reportException(t);
        }
    }

    public static boolean isEdgePerformanceModeEnabled(JSONObject server_config) {

        try {
            // Each level is read as text and parsed again; for example, edge_performance_mode
            // holding {"data":"{\"enable\":true}"} yields true.
            String edgePerfObjString = server_config.getString("edge_performance_mode");

            JSONObject edgePerfObjJson = new JSONObject(edgePerfObjString);
            if (edgePerfObjJson.has("data")) {
                String edgePerfDataString = edgePerfObjJson.getString("data");

                JSONObject edgePerfDataJson = new JSONObject(edgePerfDataString);
                if (edgePerfDataJson.has("enable")) {
                    return edgePerfDataJson.getBoolean("enable");
                }
            }

        } catch (JSONException e) {
            // Silently fall back to default value
        }

        // Returned when any key is missing or a level fails to parse, since both raise
        // JSONException.
        return false;
    }
}

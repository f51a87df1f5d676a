/*
 * This is a plain holder for an activity, reached through Plotline's singleton. reset leaves a
 * null callback alone instead of creating one.
 */
package so.plotline.insights;

import android.app.Activity;

public class ActivityCallback {
    public Activity activity;

    /**
     * Forgets the activity held for the SDK, so nothing is shown on it.
     */
    public static void reset() {
        ActivityCallback callback = Plotline.getInstance().activityCallback;
        if (callback != null) {
            callback.activity = null;
        }
    }
}
